/*
 * Runs one pass over the level's triggers. It tests each active trigger's conditions against the
 * player, entities, inventory, timers and the right soft key, then dispatches the trigger's
 * actions to TriggerActions. For each trigger with state 1, every condition is evaluated and ANDed
 * into conditionsMet. The one-shot actions run next whatever the outcome, then the pass actions if
 * all conditions held or the else actions if not. Triggers are handled in index order, so a change
 * one trigger makes to trigger states or timers is seen by later triggers in the same pass, and by
 * earlier ones only on the next call. The pass also raises SceneRenderer's message flag for a met
 * proximity condition, and any exception stops it.
 */
package underworld;

/**
 * Has no instances; all state is static and used by checkTriggers.
 */
final class TriggerSystem
{
    /**
     * Scratch vector reused by every proximity test; its y is always zeroed, so distances are
     * measured in the x-z plane only.
     */
    static float offset[] = {
        0.0F, 0.0F, 0.0F
    };
    /**
     * Static, and reset for each visited index, so after a call it holds the value left by the
     * last visited trigger: false if that trigger was not in state 1.
     */
    static boolean conditionsMet = false;

    static final void checkTriggers()
    {
        try
        {
            conditionsMet = false;
            // Cleared at the start of each pass, so the message shows only while some trigger's
            // proximity test keeps passing. If several pass, the highest index wins messageIndex.
            SceneRenderer.instance.showMessage = false;
            // Visits indices 0 through triggerCount - 2; with a count of 0 or 1 the body never
            // runs.
            for(int triggerIdx = 0; triggerIdx < GameLogic.instance.triggerCount - 1; triggerIdx++)
            {
                // Reset even for inactive triggers, so a skipped trigger leaves it false.
                conditionsMet = false;
                // Only state 1 triggers are evaluated; any other state skips the conditions and
                // all three action lists.
                if(GameLogic.instance.triggers[triggerIdx].state == 1)
                {
                    // Starts true, so a trigger with no conditions passes, and each condition can
                    // only turn it false. Evaluation does not stop at the first failure, but the
                    // side effects of types 1 and 6 happen only while it is still true.
                    conditionsMet = true;
                    // Condition types run from 1 to 7; an unknown type leaves the result
                    // unchanged.
                    for(int condIdx = 0; condIdx < GameLogic.instance.triggers[triggerIdx].conditionCount; condIdx++)
                        switch(GameLogic.instance.triggers[triggerIdx].conditions[condIdx].type)
                        {
                        case 1:
                            // A params[3] of 0 tests the player; any other value tests the
                            // entities whose slot equals it. params[0] and params[1] give the x
                            // and z of the centre, and params[2] the radius.
                            if(GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[3] == 0.0F)
                            {
                                offset[0] = GameLogic.instance.player.position[0] - GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0];
                                offset[1] = 0.0F;
                                offset[2] = GameLogic.instance.player.position[2] - GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[1];
                                float playerDistanceSq = MathUtil.lengthSquared(offset);
                                // The radius is squared for the comparison, and a value equal to
                                // it fails, so the edge counts as outside. Example: if
                                // lengthSquared gives 25 and the radius is 5, then 25 >= 25 and
                                // the condition fails; 24.9 would pass.
                                if(playerDistanceSq >= (GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[2] * GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[2]))
                                    conditionsMet = false;
                            } else
                            {
                                // Every entity with the matching slot must be inside the circle;
                                // if no entity has that slot, the condition passes.
                                for(int entityIdx = 0; entityIdx < GameLogic.instance.entityCount; entityIdx++)
                                {
                                    if(GameLogic.instance.entities[entityIdx].slot != GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[3])
                                        continue;
                                    // Each matching entity overwrites offset; only the comparison
                                    // outcome is kept.
                                    offset[0] = GameLogic.instance.entities[entityIdx].position[0] - GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0];
                                    offset[1] = 0.0F;
                                    offset[2] = GameLogic.instance.entities[entityIdx].position[2] - GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[1];
                                    float entityDistanceSq = MathUtil.lengthSquared(offset);
                                    if(entityDistanceSq >= (GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[2] * GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[2]))
                                        conditionsMet = false;
                                }

                            }
                            // Uses the result so far, so conditions listed after this one can
                            // still fail the trigger while the message stays up for this pass.
                            // messageIndex takes the trigger index, not the message value.
                            if(conditionsMet && GameLogic.instance.triggers[triggerIdx].message != 0)
                            {
                                SceneRenderer.instance.showMessage = true;
                                SceneRenderer.instance.messageIndex = triggerIdx;
                            }
                            break;

                        case 2:
                            // With params[0] of 0, the test is on objectSlots[0] and the player,
                            // and it fails only when that slot's type and the player's kind are
                            // both 0.
                            if(GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0] == 0.0F)
                            {
                                if(SceneRenderer.instance.objectSlots[(int)GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0]].type == 0 && 
                                   GameLogic.instance.player.kind == 0)
                                    conditionsMet = false;
                            } else
                            {
                                // Otherwise, any one entity whose slot equals params[0] and whose
                                // kind is 0 is enough to fail; with no such entity the condition
                                // passes.
                                for(int entityIdx = 0; entityIdx < GameLogic.instance.entityCount; entityIdx++)
                                    if(GameLogic.instance.entities[entityIdx].slot == GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0] && 
                                            GameLogic.instance.entities[entityIdx].kind == 0)
                                        conditionsMet = false;

                            }
                            break;

                        case 3:
                            // Compares the state of the trigger indexed by params[0], which may be
                            // this trigger itself, with params[1]; a mismatch fails. Triggers
                            // earlier in the array have already run their actions in this pass,
                            // and later ones have not.
                            if(GameLogic.instance.triggers[(int)GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0]].state != GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[1])
                                conditionsMet = false;
                            break;

                        case 4:
                            // params[0] picks an object slot whose type is looked up in the
                            // player's items; the condition needs a matching item.
                            int invIdx = GameLogic.instance.player.items.indexOfType(SceneRenderer.instance.objectSlots[(int)GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0]].type);
                            if(invIdx == -1)
                            {
                                conditionsMet = false;
                                // Leaves the switch only; the loop goes on to the next condition.
                                break;
                            }
                            // A found item fails only when its amount is exactly 0.
                            if(GameLogic.instance.player.items.items[invIdx].amount == 0)
                                conditionsMet = false;
                            break;

                        case 5:
                            // Fails while the threshold in params[0] exceeds the timer selected by
                            // params[1]. Example: a threshold of 30 fails at timer 29 and passes
                            // from 30 on.
                            if(GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0] > (float)GameLogic.instance.timers[(int)GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[1]])
                                conditionsMet = false;
                            break;

                        case 6:
                            // Requires the right soft key to be held. When it and every earlier
                            // condition pass, the Held flag is cleared, so one press satisfies
                            // this at most once until keyPressed sets it again. Conditions after
                            // this one may still fail the trigger after the press has been used.
                            if(!GameScreen.softKeyRightHeld)
                                conditionsMet = false;
                            if(conditionsMet)
                                GameScreen.softKeyRightHeld = false;
                            break;

                        case 7:
                            // Counterpart of type 2's entity test: fails if any entity with slot
                            // params[0] has a nonzero kind, and passes when no entity has that
                            // slot.
                            for(int entityIdx = 0; entityIdx < GameLogic.instance.entityCount; entityIdx++)
                                if(GameLogic.instance.entities[entityIdx].slot == GameLogic.instance.triggers[triggerIdx].conditions[condIdx].params[0] && 
                                   GameLogic.instance.entities[entityIdx].kind != 0)
                                    conditionsMet = false;

                            break;
                        }

                    // One-shot actions run whenever the trigger is active, met or not, and before
                    // the pass and else lists.
                    if(GameLogic.instance.triggers[triggerIdx].onceActionCount > 0)
                    {
                        // Params are floats; where a method takes an int they are cast, which
                        // truncates toward zero, so 2.9 becomes 2.
                        for(int pendingAction = 0; pendingAction < GameLogic.instance.triggers[triggerIdx].onceActionCount; pendingAction++)
                            switch(GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].kind)
                            {
                            // Kinds 1 to 16 each call one TriggerActions method with the action's
                            // params, and unknown kinds do nothing. The same table is repeated for
                            // the pass and else lists, so a kind added or changed must be edited
                            // in all three switches.
                            case 1:
                                // params[0] and params[1] are truncated, while params[2] to
                                // params[7] are passed as floats.
                                TriggerActions.spawnObject((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[3], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[4], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[5], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[6], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[7]);
                                break;

                            case 2:
                                TriggerActions.removeObject((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0]);
                                break;

                            case 3:
                                TriggerActions.setAIState((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1]);
                                break;

                            case 4:
                                TriggerActions.objToInventory((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1]);
                                break;

                            case 5:
                                TriggerActions.setRenderState((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2]);
                                break;

                            case 6:
                                TriggerActions.setTriggerState((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1]);
                                break;

                            case 7:
                                TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2]);
                                break;

                            case 8:
                                TriggerActions.showText((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[5], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[6]);
                                break;

                            case 9:
                                TriggerActions.setZoneState((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1]);
                                break;

                            case 10:
                                TriggerActions.setCamera((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0]);
                                break;

                            case 11:
                                TriggerActions.startCutScene((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[5]);
                                break;

                            case 12:
                                // Only params[0] is truncated; params[1] to params[6] stay floats.
                                TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[3], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[4], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[5], GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[6]);
                                break;

                            case 13:
                                TriggerActions.startTimer((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0]);
                                break;

                            case 14:
                                TriggerActions.advanceScene((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0]);
                                break;

                            case 15:
                                TriggerActions.aggroMonster((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[3]);
                                break;

                            case 16:
                                // Last kind in the table; any higher value is skipped.
                                TriggerActions.updateMonsterTimer((int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].onceActions[pendingAction].params[1]);
                                break;
                            }

                        // The count is copied into onceActionTotal before it is zeroed; swapping
                        // these two lines would record 0.
                        GameLogic.instance.triggers[triggerIdx].onceActionTotal = GameLogic.instance.triggers[triggerIdx].onceActionCount;
                        // With the count at 0, the one-shot actions do not run again on later
                        // passes.
                        GameLogic.instance.triggers[triggerIdx].onceActionCount = 0;
                    }
                    // The outcome used here was computed before the one-shot actions ran; this
                    // code does not re-test the conditions after them.
                    if(conditionsMet)
                    {
                        // Pass actions run on every call while the trigger is active and its
                        // conditions hold, not just once.
                        if(GameLogic.instance.triggers[triggerIdx].actionCount > 0)
                            for(int passAction = 0; passAction < GameLogic.instance.triggers[triggerIdx].actionCount; passAction++)
                                switch(GameLogic.instance.triggers[triggerIdx].actions[passAction].kind)
                                {
                                case 1:
                                    // As in the one-shot list, params[2] to params[7] stay floats.
                                    TriggerActions.spawnObject((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[3], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[4], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[5], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[6], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[7]);
                                    break;

                                case 2:
                                    TriggerActions.removeObject((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0]);
                                    break;

                                case 3:
                                    TriggerActions.setAIState((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1]);
                                    break;

                                case 4:
                                    TriggerActions.objToInventory((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1]);
                                    break;

                                case 5:
                                    TriggerActions.setRenderState((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2]);
                                    break;

                                case 6:
                                    TriggerActions.setTriggerState((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1]);
                                    break;

                                case 7:
                                    TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2]);
                                    break;

                                case 8:
                                    TriggerActions.showText((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[5], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[6]);
                                    break;

                                case 9:
                                    TriggerActions.setZoneState((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1]);
                                    break;

                                case 10:
                                    TriggerActions.setCamera((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0]);
                                    break;

                                case 11:
                                    TriggerActions.startCutScene((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[5]);
                                    break;

                                case 12:
                                    // Same split as the one-shot list: params[0] is an int and the
                                    // rest are floats.
                                    TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[3], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[4], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[5], GameLogic.instance.triggers[triggerIdx].actions[passAction].params[6]);
                                    break;

                                case 13:
                                    TriggerActions.startTimer((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0]);
                                    break;

                                case 14:
                                    TriggerActions.advanceScene((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0]);
                                    break;

                                case 15:
                                    TriggerActions.aggroMonster((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[3]);
                                    break;

                                case 16:
                                    TriggerActions.updateMonsterTimer((int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].actions[passAction].params[1]);
                                    break;
                                }

                    } else
                    if(GameLogic.instance.triggers[triggerIdx].elseActionCount > 0)
                        for(int failAction = 0; failAction < GameLogic.instance.triggers[triggerIdx].elseActionCount; failAction++)
                            switch(GameLogic.instance.triggers[triggerIdx].elseActions[failAction].kind)
                            {
                            // Else actions run on every call while the trigger is active and any
                            // condition fails, through the same kind table.
                            case 1:
                                TriggerActions.spawnObject((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[3], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[4], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[5], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[6], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[7]);
                                break;

                            case 2:
                                TriggerActions.removeObject((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0]);
                                break;

                            case 3:
                                TriggerActions.setAIState((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1]);
                                break;

                            case 4:
                                TriggerActions.objToInventory((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1]);
                                break;

                            case 5:
                                TriggerActions.setRenderState((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2]);
                                break;

                            case 6:
                                TriggerActions.setTriggerState((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1]);
                                break;

                            case 7:
                                TriggerActions.setTriggerParams((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2]);
                                break;

                            case 8:
                                TriggerActions.showText((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[5], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[6]);
                                break;

                            case 9:
                                TriggerActions.setZoneState((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1]);
                                break;

                            case 10:
                                TriggerActions.setCamera((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0]);
                                break;

                            case 11:
                                TriggerActions.startCutScene((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[3], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[4], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[5]);
                                break;

                            case 12:
                                // params[0] is truncated and params[1] to params[6] are passed as
                                // floats here too.
                                TriggerActions.setObjectTransform((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[3], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[4], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[5], GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[6]);
                                break;

                            case 13:
                                TriggerActions.startTimer((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0]);
                                break;

                            case 14:
                                TriggerActions.advanceScene((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0]);
                                break;

                            case 15:
                                TriggerActions.aggroMonster((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[2], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[3]);
                                break;

                            case 16:
                                TriggerActions.updateMonsterTimer((int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[0], (int)GameLogic.instance.triggers[triggerIdx].elseActions[failAction].params[1]);
                                // Kinds above 16 fall through and do nothing.
                                break;
                            }

                }
            }

        }
        catch(Exception exception)
        {
            // Any exception, such as an index past the end of an array from a bad param, ends the
            // whole pass here. Triggers after the failing one are skipped until the next call, and
            // actions already dispatched and the message flag stay as they were set.
            System.out.println(" Triggers Proccess Error ");
        }
    }

}
