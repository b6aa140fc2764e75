package underworld;

import javax.microedition.m3g.Group;

/**
 * Plays the animations of one model: the player, a monster or the menu's model.
 */
final class Animator
{
    /** Length of a one-shot animation (shot, attack, duel move, recovery), in ms */
    static final int ONE_SHOT_LENGTH = 600;

    /**
     * Replaced by play(animation, model), so one Animator can drive another model.
     */
    Group model;
    /** Animation now playing: 1 idle, 2 walk, 3 shot or attack, 5 carry, 7 duel stance, 8 duel move, 9 recovery */
    int state = 0;
    int type = 0;
    /** The player's weapon: 0 pistol, 1 two pistols, 2 shotgun, 3 rifle */
    int weapon = 0;
    boolean locked = false;
    float speed = 1f;
    boolean monster = false;
    int time = 0;

    Animator(Group model, int type, float speed, boolean monster)
    {
        this.model = model;
        this.type = type;
        this.speed = speed;
        this.monster = monster;
    }

    /**
     * Does nothing while a one-shot is locked, and does not restart the animation already playing.
     */
    final void play(int animation)
    {
        if (state != animation && !locked)
        {
            setState(animation);
        }
    }

    final void play(int animation, Group model)
    {
        this.model = model;
        play(animation);
    }

    final void setState(int animation)
    {
        state = animation;
        time = 0;
        // Only the one-shots 3, 8 and 9 lock, so they always run to the end before anything else
        // plays.
        locked = animation == 3 || animation == 8 || animation == 9;
    }

    final void update()
    {
        // The scaled step is truncated each frame: a 33 ms frame at speed 0.5 adds 16.
        time += (int) (GameLoop.instance.frameDelta * speed);
        if (model != null)
        {
            model.animate(time);
        }
        if (locked && time >= ONE_SHOT_LENGTH)
        {
            // Kept before setState(1) overwrites state.
            int finished = state;
            locked = false;
            setState(1);
            if (monster && finished == 8)
            {
                endDuel();
            }
            else if (!monster && finished == 3 && GameLogic.instance.player != null && GameLogic.instance.player.animator == this)
            {
                // The shot lands when the player's shot animation ends, not when it starts.
                shoot();
            }
        }
    }

    /** Spends the weapon's ammo and hits the monster the player aims at */
    final void shoot()
    {
        Inventory items = GameLogic.instance.player.items;
        // Two pistols spend two rounds from the same slot.
        if (weapon == 0) items.items[10].amount -= 1;
        if (weapon == 1) items.items[10].amount -= 2;
        if (weapon == 2) items.items[12].amount -= 1;
        if (weapon == 3) items.items[13].amount -= 1;
        int target = GameLogic.instance.player.nearestIndex;
        // nearestIndex is one-based; 0 means no target.
        if (target != 0)
        {
            GameLogic.instance.entities[target - 1].knockedBack = true;
            GameLogic.instance.entities[target - 1].busy = true;
        }
    }

    /** Ends the duel begun by TriggerActions.aggroMonster */
    final void endDuel()
    {
        if (GameLogic.instance.player.health <= 0)
        {
            TriggerActions.advanceScene(1);
        }
        else
        {
            GameLogic.instance.entities[GameLogic.instance.opponentIndex].kind = 1;
        }
        GameLogic.instance.roundCount = 0;
        GameLogic.instance.roundTimer = 0;
        GameLogic.instance.inDuel = false;
    }

    final void setWeapon(int weapon, Group model)
    {
        this.weapon = weapon;
        // The order matches the weapon numbers 0 to 3, so only the chosen weapon is rendered.
        int[] groups = { GameLogic.instance.pistolNode, GameLogic.instance.pistolsNode, GameLogic.instance.shotgunNode, GameLogic.instance.rifleNode };
        for (int i = 0; i < groups.length; i++)
        {
            ((Group) model.find(groups[i])).setRenderingEnable(i == weapon);
        }
    }

    final void release()
    {
        model = null;
    }
}
