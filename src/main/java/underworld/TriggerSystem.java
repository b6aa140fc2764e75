package underworld;

final class TriggerSystem
{
    static float offset[] = {
        0.0F, 0.0F, 0.0F
    };
    static boolean conditionsMet = false;

    static final void checkTriggers()
    {
        try
        {
            conditionsMet = false;
            SceneRenderer.instance.showMessage = false;
            for(int tileIdx = 0; tileIdx < GameLogic.instance.pendingIndex - 1; tileIdx++)
            {
                conditionsMet = false;
                if(GameLogic.instance.tiles[tileIdx].startX == 1)
                {
                    conditionsMet = true;
                    for(int condIdx = 0; condIdx < GameLogic.instance.tiles[tileIdx].rowCount; condIdx++)
                        switch(GameLogic.instance.tiles[tileIdx].entries[condIdx].regionId)
                        {
                        case 1:
                            if(GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[3] == 0.0F)
                            {
                                offset[0] = GameLogic.instance.player.position[0] - GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0];
                                offset[1] = 0.0F;
                                offset[2] = GameLogic.instance.player.position[2] - GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[1];
                                float playerDistanceSq = MathUtil.lengthSquared(offset);
                                if(playerDistanceSq >= (GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[2] * GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[2]))
                                    conditionsMet = false;
                            } else
                            {
                                for(int objTypeCheck = 0; objTypeCheck < GameLogic.instance.entityCount; objTypeCheck++)
                                {
                                    if(GameLogic.instance.entities[objTypeCheck].type != GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[3])
                                        continue;
                                    offset[0] = GameLogic.instance.entities[objTypeCheck].position[0] - GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0];
                                    offset[1] = 0.0F;
                                    offset[2] = GameLogic.instance.entities[objTypeCheck].position[2] - GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[1];
                                    float entityDistanceSq = MathUtil.lengthSquared(offset);
                                    if(entityDistanceSq >= (GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[2] * GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[2]))
                                        conditionsMet = false;
                                }

                            }
                            if(conditionsMet && GameLogic.instance.tiles[tileIdx].startY != 0)
                            {
                                SceneRenderer.instance.showMessage = true;
                                SceneRenderer.instance.messageIndex = tileIdx;
                            }
                            break;

                        case 2:
                            if(GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0] == 0.0F)
                            {
                                if(SceneRenderer.instance.objectSlots[(int)GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0]].posX == 0 && 
                                   GameLogic.instance.player.kind == 0)
                                    conditionsMet = false;
                            } else
                            {
                                for(int objCheck = 0; objCheck < GameLogic.instance.entityCount; objCheck++)
                                    if(GameLogic.instance.entities[objCheck].type == GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0] && 
                                            GameLogic.instance.entities[objCheck].kind == 0)
                                        conditionsMet = false;

                            }
                            break;

                        case 3:
                            if(GameLogic.instance.tiles[(int)GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0]].startX != GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[1])
                                conditionsMet = false;
                            break;

                        case 4:
                            int invIdx = GameLogic.instance.player.items.indexOfType(SceneRenderer.instance.objectSlots[(int)GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0]].posX);
                            if(invIdx == -1)
                            {
                                conditionsMet = false;
                                break;
                            }
                            if(GameLogic.instance.player.items.items[invIdx].amount == 0)
                                conditionsMet = false;
                            break;

                        case 5:
                            if(GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0] > (float)GameLogic.instance.accumTimes[(int)GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[1]])
                                conditionsMet = false;
                            break;

                        case 6:
                            if(!GameScreen.softKeyRightHeld)
                                conditionsMet = false;
                            if(conditionsMet)
                                GameScreen.softKeyRightHeld = false;
                            break;

                        case 7:
                            for(int actionIdx = 0; actionIdx < GameLogic.instance.entityCount; actionIdx++)
                                if(GameLogic.instance.entities[actionIdx].type == GameLogic.instance.tiles[tileIdx].entries[condIdx].bounds[0] && 
                                   GameLogic.instance.entities[actionIdx].kind != 0)
                                    conditionsMet = false;

                            break;
                        }

                    if(GameLogic.instance.tiles[tileIdx].flags > 0)
                    {
                        for(int pendingAction = 0; pendingAction < GameLogic.instance.tiles[tileIdx].flags; pendingAction++)
                            switch(GameLogic.instance.tiles[tileIdx].doors[pendingAction].kind)
                            {
                            case 1:
                                TriggerActions.spawnObject((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[3], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[4], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[5], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[6], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[7]);
                                break;

                            case 2:
                                TriggerActions.removeObject((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0]);
                                break;

                            case 3:
                                TriggerActions.setAIState((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1]);
                                break;

                            case 4:
                                TriggerActions.objToInventory((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1]);
                                break;

                            case 5:
                                TriggerActions.setRenderState((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2]);
                                break;

                            case 6:
                                TriggerActions.setTriggerState((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1]);
                                break;

                            case 7:
                                TriggerActions.setTriggerParams((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2]);
                                break;

                            case 8:
                                TriggerActions.playSound((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[5], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[6]);
                                break;

                            case 9:
                                TriggerActions.setZoneState((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1]);
                                break;

                            case 10:
                                TriggerActions.startLevel((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0]);
                                break;

                            case 11:
                                TriggerActions.startCutScene((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[5]);
                                break;

                            case 12:
                                TriggerActions.setObjectTransform((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[3], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[4], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[5], GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[6]);
                                break;

                            case 13:
                                TriggerActions.resetObjectState((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0]);
                                break;

                            case 14:
                                TriggerActions.advanceScene((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0]);
                                break;

                            case 15:
                                TriggerActions.aggroMonster((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[3]);
                                break;

                            case 16:
                                TriggerActions.updateMonsterTimer((int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].doors[pendingAction].coordinates[1]);
                                break;
                            }

                        GameLogic.instance.tiles[tileIdx].height = GameLogic.instance.tiles[tileIdx].flags;
                        GameLogic.instance.tiles[tileIdx].flags = 0;
                    }
                    if(conditionsMet)
                    {
                        if(GameLogic.instance.tiles[tileIdx].width > 0)
                            for(int passAction = 0; passAction < GameLogic.instance.tiles[tileIdx].width; passAction++)
                                switch(GameLogic.instance.tiles[tileIdx].ceilings[passAction].kind)
                                {
                                case 1:
                                    TriggerActions.spawnObject((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[3], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[4], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[5], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[6], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[7]);
                                    break;

                                case 2:
                                    TriggerActions.removeObject((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0]);
                                    break;

                                case 3:
                                    TriggerActions.setAIState((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1]);
                                    break;

                                case 4:
                                    TriggerActions.objToInventory((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1]);
                                    break;

                                case 5:
                                    TriggerActions.setRenderState((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2]);
                                    break;

                                case 6:
                                    TriggerActions.setTriggerState((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1]);
                                    break;

                                case 7:
                                    TriggerActions.setTriggerParams((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2]);
                                    break;

                                case 8:
                                    TriggerActions.playSound((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[5], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[6]);
                                    break;

                                case 9:
                                    TriggerActions.setZoneState((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1]);
                                    break;

                                case 10:
                                    TriggerActions.startLevel((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0]);
                                    break;

                                case 11:
                                    TriggerActions.startCutScene((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[5]);
                                    break;

                                case 12:
                                    TriggerActions.setObjectTransform((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[3], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[4], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[5], GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[6]);
                                    break;

                                case 13:
                                    TriggerActions.resetObjectState((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0]);
                                    break;

                                case 14:
                                    TriggerActions.advanceScene((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0]);
                                    break;

                                case 15:
                                    TriggerActions.aggroMonster((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[3]);
                                    break;

                                case 16:
                                    TriggerActions.updateMonsterTimer((int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].ceilings[passAction].coordinates[1]);
                                    break;
                                }

                    } else
                    if(GameLogic.instance.tiles[tileIdx].depth > 0)
                        for(int failAction = 0; failAction < GameLogic.instance.tiles[tileIdx].depth; failAction++)
                            switch(GameLogic.instance.tiles[tileIdx].walls[failAction].kind)
                            {
                            case 1:
                                TriggerActions.spawnObject((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[3], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[4], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[5], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[6], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[7]);
                                break;

                            case 2:
                                TriggerActions.removeObject((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0]);
                                break;

                            case 3:
                                TriggerActions.setAIState((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1]);
                                break;

                            case 4:
                                TriggerActions.objToInventory((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1]);
                                break;

                            case 5:
                                TriggerActions.setRenderState((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2]);
                                break;

                            case 6:
                                TriggerActions.setTriggerState((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1]);
                                break;

                            case 7:
                                TriggerActions.setTriggerParams((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2]);
                                break;

                            case 8:
                                TriggerActions.playSound((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[5], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[6]);
                                break;

                            case 9:
                                TriggerActions.setZoneState((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1]);
                                break;

                            case 10:
                                TriggerActions.startLevel((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0]);
                                break;

                            case 11:
                                TriggerActions.startCutScene((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[3], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[4], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[5]);
                                break;

                            case 12:
                                TriggerActions.setObjectTransform((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[3], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[4], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[5], GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[6]);
                                break;

                            case 13:
                                TriggerActions.resetObjectState((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0]);
                                break;

                            case 14:
                                TriggerActions.advanceScene((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0]);
                                break;

                            case 15:
                                TriggerActions.aggroMonster((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[2], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[3]);
                                break;

                            case 16:
                                TriggerActions.updateMonsterTimer((int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[0], (int)GameLogic.instance.tiles[tileIdx].walls[failAction].coordinates[1]);
                                break;
                            }

                }
            }

        }
        catch(Exception exception)
        {
            System.out.println(" Triggers Proccess Error ");
        }
    }

}
