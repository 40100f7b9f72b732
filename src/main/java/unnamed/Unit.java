package unnamed;

/**
 * A single map unit. The inherited field type indexes every table below, so it must be in 0..10.
 * facing is an index into directions.
 */
public final class Unit extends MapObject
{

    /** Unit actions */
    public static final int
            MOVE = 0, ATTACK_UNIT = 1, GUARD = 2, STAY = 3, STOP_MOVE = 5, COLLECT_SPICE = 6;

    /** Eight movement directions */
    public static final int[][] directions =
    {
        { 0, -1 }, { 1, -1 }, { 1, 0 }, { 1, 1 }, { 0, 1 }, { -1, 1 }, { -1, 0 }, { -1, -1 }
    };

    /**
     * All units share this rotation. Each move sets its frame before turning, so no state carries
     * over from one unit to the next.
     */
    private static Animation pathFinder = new Animation(directions);

    /** Maps ground unit actions for each unit */
    private static final boolean[][] actionTable =
    {
        { true, true, true, true, false, true, false },
        { true, false, false, false, true, false, false },
        { true, false, false, false, false, true, true },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false },
        { true, true, true, true, false, true, false }
    };

    /** Build costs for units */
    public static final int[] buildCosts =
    {
        450, 900, 300, 600, 150, 100, 100, 800, 600, 300, 0
    };

    /** Move speeds of the units */
    private static float[] moveSpeeds =
    {
        0.18f, 0.1f, 0.05f, 0.16f, 0.4f, 0.6f, 0.14f, 0.03f, 0.15f, 0.3f, 0.3f
    };

    /** Recovery rates, not used */
    private static float[] recoverRates =
    {
        0.2f, 0.1f, 0.1f, 0.15f, 0.3f, 0.4f, 0.5f, 0.1f, 0.5f, 1f, 1f
    };

    /** Unit maximum health */
    public static int[] maxHealths =
    {
        300, 150, 200, 500, 100, 75, 80, 700, 300, 250, 1000
    };

    /** Damage to other units */
    private static int[] attackPowers =
    {
        50, 0,
        0, 30, 3, 2, 10, 40, 35, 20, 23, 0
    };

    /** Projectile types */
    private static int[] projectileTypes =
    {
        0, 0, 0, 2, 1, 1, 3, 4, 5, 3, 0
    };

    /** Attack range */
    public static int[] attackRanges =
    {
        7, 2, 2, 3, 3, 2, 3, 4, 6, 3, 0
    };

    /** Attack recovery added per update */
    private static float[] reloadRates =
    {
        0.005f, 0f, 0f, 0.02f, 0.04f, 0.05f, 0.01f, 0.008f, 0.01f, 0.02f, 0.03f, 0.25f
    };

    /** Terrains that are possible to pass */
    public static int[] passableFlags =
    {
        0, 0, 0, 0, 0, 0, 1, 0, 0, 1, -1
    };
    /** Damage multipliers per unit type and projectile type */
    private static float[][] damageMultipliers =
    {
        { 1f, .5f, 1f, 2.5f, 3f, 2f, 6f },
        { 1f, .5f, 1f, 2.5f, 3f, 2f, 6f },
        { 1f, .5f, 1f, 2.5f, 3f, 2f, 6f },
        { .5f, .5f, 1f, 2.5f, 3f, 5f, 6f },
        { 1f, 1f, 1.5f, 2.5f, 5f, 5f, 6f },
        { 1f, 1f, 1.5f, 2.5f, 5f, 4f, 6f },
        { 2.5f, 3f, .5f, 1f, .5f, 10f, 6f },
        { .5f, .1f, 1f, 15f, 1f, 2f, 2f },
        { 1.5f, 1f, 1.25f, 4f, 4f, 1f, 6f },
        { 2f, 1f, 1f, 1f, 1f, 0.5f, 3f },
        { .5f, .5f, .5f, .5f, .5f, .5f, .5f }
    };

    /** Current target */
    private MapObject target;
    /** Previous position */
    private int lastX = -1, lastY = -1;
    /** Movement target */
    private int targetX, targetY;
    /** Movement direction X */
    private int stepX, stepY;
    /** Rally point to return to after guarding */
    private int rallyX = -1, rallyY = -1;
    /** Contains the order of the unit */
    private int state = STOP_MOVE;
    /** State to switch to when the target is in range */
    private int nextState;
    /** Stores the amount of spice that harvester is carrying*/
    private int spice = 0;
    /** Harvester drop place */
    private int dropX = -1, dropY = -1;
    /** Place where the harvester last filled up with spice */
    private int homeX = -1, homeY = -1;
    /** Move progress added per update */
    private float moveStep;
    /** Move progress */
    private float moveProgress = 1f;
    /** Attack progress bar */
    private float actionProgress = 1f;
    /** Move clockwise when turning */
    private boolean clockwise = true;

    /** Initializes the unit

     * @param type Type of the unit */
    public Unit(int type)
    {
        // Units take a single tile. Category 0 keeps them out of the refinery search, which matches
        // category 1.
        sizeY = 1;
        sizeX = 1;
        //Array contains info about move speed of each unit
        moveStep = moveSpeeds[type];
        category = 0;
        this.type = type;
        health = maxHealths[type];
        facing = 0;
    }
    /** Updates the game logic

     @param map Map object to work with
     @param empires Array of available empires */
    public final void update(TileMap map, Empire[] empires)
    {
        // Any exception ends this unit's update for the current tick without reaching the caller.
        try
        {
            //Если здоровье закончилось, юнит убирается с карты
            if (health <= 0)
            {
                // A dead unit frees its tile on every update and does nothing else.
                map.setOccupant(posX, posY, null);
                return;
            }
            else
            {
                //Юнит занимает свою клетку на карте
                map.setOccupant(posX, posY, this);
            }
            //Процесс перемещения
            if (moveProgress < 1.0f)
            {
                // While a step is still animating, the unit neither acts nor reloads.
                moveProgress += moveStep;
                return;
            }
            //Перезарядка атаки
            if (actionProgress < 1.0f)
            {
                actionProgress += reloadRates[type];
            }
            switch (getState())
            {
                case MOVE:
                    //Если цель существует и имеет здоровье больше 0
                    if (target != null && target.getHealth() > 0)
                    {
                       //Если она находится рядом
                        if (distanceToTarget() < attackRanges[type] && distanceToTarget() >= 0)
                        {
                            // MOVE only hands over when the target is strictly closer than the
                            // range. The states that attack accept a distance equal to the range,
                            // so with range 3 the chase ends at distance 2.
                            state = nextState;
                            break;
                        }
                        // Юнит типа 10 ждёт окончания перезарядки
                        else if (type == 10 && actionProgress < 1.0F)
                        {
                            // Type 10 waits for a full reload before it chases again.
                            return;
                        }
                        // Иначе двигаемся к цели
                        targetX = target.getPosX();
                        targetY = target.getPosY();
                    }
                    //Если цель движения - точка разгрузки специи, она запоминается
                    if (map.getFlag(targetX, targetY) == 4)
                    {
                        // A move onto a tile with flag 4 records that tile as the harvester drop
                        // point.
                        dropX = targetX;
                        dropY = targetY;
                    }
                    //Ограничения цели координатой по оси х
                    if (targetX >= map.getWidth())
                    {
                        targetX = map.getWidth() - 1;
                    }
                    if (targetX < 0)
                    {
                        targetX = 0;
                    }
                    //Ограничения цели координатами по оси y
                    if (targetY >= map.getHeight())
                    {
                        targetY = map.getHeight() - 1;
                    }
                    if (targetY < 0)
                    {
                        targetY = 0;
                    }
                    stepX = 0;
                    stepY = 0;
                    //Проверка, что текущие координаты находятся на позиции цели
                    if (targetX == posX && targetY == posY)
                    {
                        //Из чего следует, что юнит находится в состоянии остановки перемещения
                        state = STOP_MOVE;
                        return;
                    }

                    // Each axis steps by its sign, so unequal offsets give a diagonal. For
                    // example, posX 5 with targetX 2 gives dx 3 and stepX -1.
                    int dx = posX - targetX;
                    int dy = posY - targetY;
                    //Определение направления шага
                    if (dx > 0)
                    {
                        stepX = -1;
                    }
                    else if (dx < 0)
                    {
                        stepX = 1;
                    }
                    if (dy > 0)
                    {
                        stepY = -1;
                    }
                    else if (dy < 0)
                    {
                        stepY = 1;
                    }
                    // The shared rotation starts from the direct step, so that each turn below
                    // moves one direction away from it.
                    pathFinder.setFrameIndex(NeighbourMatcher.match(directions, stepX, stepY));
                    int[] path = {stepX, stepY};

                    // Up to eight directions are tried in turn. If all are blocked, the unit stays
                    // put and tries again next update.
                    for (int i = 0; i < 8; i++)
                    {
                        if (canEnter(map, posX + path[0], posY + path[1]))
                        {
                            // Stepping back onto the previous tile reverses the turn direction for
                            // later blockages.
                            if (posX + path[0] == lastX && posY + path[1] == lastY)
                            {
                                clockwise = !clockwise;
                            }
                            // The old tile is freed before the move, and moveProgress 0 starts the
                            // step animation.
                            map.setOccupant(posX, posY, null);
                            moveProgress = 0f;
                            lastX = posX;
                            lastY = posY;
                            //Юнит на следующей клетке
                            MapObject enemy;
                            //Юнит типа 10 уничтожает юнита на клетке, на которую переходит
                            if (type == 10 && (enemy = map.getOccupant(posX + path[0], posY + path[1])) != null)
                            {
                                //Перезарядка начинается заново
                                actionProgress = 0;
                                enemy.setHealth(-1);
                            }
                            posX += path[0];
                            posY += path[1];
                            facing = NeighbourMatcher.match(directions, path[0], path[1]);
                            map.setOccupant(posX, posY, this);
                            break;
                        }
                        else
                        {
                            //The blocked tile is the target itself, so stop here
                            if (posX + path[0] == targetX && posY + path[1] == targetY)
                            {
                                state = STOP_MOVE;
                                break;
                            }
                            if (clockwise)
                            {
                                pathFinder.nextFrame();
                            }
                            else
                            {
                                pathFinder.previousFrame();
                            }
                            path = pathFinder.getFrame();
                            //Получение новых x,y в направлении
                            stepX = path[0];
                            stepY = path[1];
                            //Уничтожение невостребованных сегменов, потенциальное влияние на производительность
                            System.gc();

                        }
                    }
                    break;
                //Атака отдельной цели
                case ATTACK_UNIT:
                    //Если цель существует и жива
                    if (target != null && target.getHealth() > 0)
                    {
                     //Если дистанция до цели превышает допустимую
                        if (distanceToTarget() > attackRanges[type])
                        {
                            //Перемещение к цели
                            state = MOVE;
                            nextState = ATTACK_UNIT;
                        }
                        else
                        {
                            attackTarget();
                        }
                        break;
                    }
                    else
                    {
                        target = null;
                        state = STOP_MOVE;
                    }
                    break;
                case GUARD:
                     //Если расстояние до точки сбора больше 9
                    if (distanceToRally() > 9)
                    {
                        //Возврат к точке сбора
                        target = null;
                        // Clearing attacker stops the unit from taking up the same attacker again
                        // when it becomes idle.
                        attacker = null;
                        returnHome();
                        break;
                    }
                    //Если цель жива, юнит преследует или атакует её
                    if (target != null && target.getHealth() > 0)
                    {
                        if (distanceToTarget() > attackRanges[type])
                        {
                            state = MOVE;
                            nextState = GUARD;
                        }
                        else
                        {
                            attackTarget();
                        }
                        break;
                    }
                    else
                    {
                        target = null;
                        returnHome();
                    }
                    break;
                //Режим обороны
                case STAY:
                //Если цель существует и имеет здоровье больше 0
                    if (target != null && target.getHealth() > 0)
                    {
                        //Если расстояние до цели больше дальности атаки
                        if (distanceToTarget() > attackRanges[type])
                        {
                            // A defending unit that chases comes back in GUARD, not STAY.
                            state = MOVE;
                            nextState = GUARD;
                        }
                        else
                        {
                            attackTarget();
                        }
                    }
                    else
                    {
                        target = null;
                        returnHome();
                    }
                    break;
                //Режим ожидания приказа к движению
                case STOP_MOVE:
                    if (canDo(COLLECT_SPICE))
                    {
                        // The search runs when no drop point is known yet, or when the harvester
                        // is at the drop point and the tile two to the left is empty.
                        if ((posX == dropX && posY == dropY && map.getOccupant(posX - 2, posY) == null) || dropX == -1 && dropY == -1)
                        {
                            //Если позиция еще не определена
                            int[] boundries;
                            //Область поиска вокруг харвестера: радиус 15
                            boundries = map.getClampedRegion(posX, posY, 1, 1, 15);
                            // The region bounds are {x0, y0, x1, y1}, and both ends are included
                            // here.
                            for (int x = boundries[0]; x <= boundries[2]; x++)
                                for (int y = boundries[1]; y <= boundries[3]; y++)
                                {
                                    MapObject entity;
                                    //Если постройка является "Портом для очистки специй"
                                    if ((entity = map.getOccupant(x, y)) != null)
                                        if (entity.getCategory() == 1 && entity.getType() == 2)
                                        {
                                            // The drop point is two tiles right of the refinery.
                                            // The unload check below looks two tiles left for the
                                            // same reason.
                                            dropX = entity.getPosX() + 2;
                                            dropY = entity.getPosY();
                                            setTargetTile(dropX, dropY);
                                            return;
                                        }
                                }
                        }
                        //Если харвестер заполнен и находится не у точки разгрузки
                        if (canDo(COLLECT_SPICE) && spice >= 700 && (posX != dropX || posY != dropY))
                        {
                            //Перемещение к очистителю
                            targetX = dropX;
                            targetY = dropY;
                            state = MOVE;
                            break;
                        }
                        //Если юнит стоит на специи и она не закончилась
                        else if (map.getFlag(posX, posY) == 1 && map.getValue(posX, posY) != 0)
                        {
                            //Сбор специи
                            state = COLLECT_SPICE;
                            break;
                        }
                        //Если это порт очистки специи, время разгрузить специю
                        else if (map.getOccupant(posX - 2, posY) != null && map.getOccupant(posX - 2, posY).getCategory() == 1 && map.getOccupant(posX - 2, posY).getType() == 2)
                        {
                            //Назначение точки разгрузки для сбора специи харвестером
                            dropX = posX;
                            dropY = posY;
                            //Если груз выгружен
                            if (spice <= 0)
                            {
                                //Поиск свободной точки рядом
                                int[] position = map.findFreeTileNear(posX, posY);
                                // If no free tile is found near the refinery, the harvester
                                // returns to where it last filled up.
                                if (position[0] == -1 && position[0] == -1)
                                {
                                    position[0] = homeX;
                                    position[1] = homeY;
                                    //Если на этом месте специи больше нет
                                    if (map.getValue(position[0], position[1]) <= 0)
                                    {
                                        position = map.findFreeTileNear(position[0], position[1]);
                                    }

                                }
                                if (position[0] != -1 && position[1] != -1)
                                {
                                    targetX = position[0];
                                    targetY = position[1];
                                    state = MOVE;
                                }
                                else
                                {
                                    state = STOP_MOVE;
                                }
                            }
                            else
                            {
                                // Facing index 4 is directions[4], (0, 1), for as long as
                                // unloading lasts.
                                facing = 4;
                                //Если империя принимает 5 единиц
                                if (empires[this.team].addGold(5))
                                {
                                    //Выгружаем 5 единиц специи
                                    spice -= 5;
                                }
                            }
                            break;
                        }
                        //Если юнит стоит на пустой клетке
                        else if (map.getFlag(posX, posY) == 0 && spice != 700)
                        {
                            //Ищем ближайшую свободную позицию от текущей
                            int[] position = map.findFreeTileNear(posX, posY);
                            if (position[0] != -1 && position[1] != -1)
                            {
                                //Перемещение к найденной позиции
                                targetX = position[0];
                                targetY = position[1];
                                state = MOVE;
                            }
                            break;
                        }
                    }
                    // An idle fighter first takes on a living attacker, then looks for enemies within
                    // 9 tiles.
                    if (canDo(GUARD))
                    {
                    //Если юнит не атакует и последний атаковавший его юнит жив
                        if (state != ATTACK_UNIT && attacker != null && attacker.getHealth() > 0 && type != 10)
                        {
                            state = GUARD;
                            rallyX = posX;
                            rallyY = posY;
                            target = attacker;
                            //Если же расстояние до цели больше 9, она убирается
                            if (distanceToTarget() > 9)
                            {
                                target = null;
                            }
                        }
                        else
                        {
                            //Проверка, что поблизости враги
                            int[] boundries = map.getClampedRegion(posX, posY, sizeX, sizeY, 9);
                            for (int x = boundries[0]; x <= boundries[2]; x++)
                                for (int y = boundries[1]; y <= boundries[3]; y++)
                                {
                                    MapObject reserved;
                                    //Есть ли юнит на клетке
                                    if ((reserved = map.getOccupant(x, y)) != null)
                                    {
                                        //Проверка, что юнит из другой армии
                                        if (reserved.getTeam() != team)
                                        {
                                            target = reserved;
                                            // Юнит типа 10 просто движется к цели
                                            if (type == 10)
                                            {
                                                state = MOVE;
                                            }
                                            else
                                            {
                                                state = GUARD;
                                            }
                                            rallyX = posX;
                                            rallyY = posY;
                                            break;
                                        }
                                    }
                                }
                        }
                    }
                    break;
                //Добыча специи
                case COLLECT_SPICE:
                    if (map.getValue(posX, posY) != 0)
                    {
                        //Снятие специи с поля
                        map.setValue(posX, posY, map.getValue(posX, posY) - 2);//один раз собираем 2 специи
                        spice += 2;//добавление 2 в сумку харвестера
                    }
                    if (map.getValue(posX, posY) <= 0)
                    {
                        //Перейти к поиску свободной позиции
                        int[] position = map.findFreeTileNear(posX, posY);
                        if (position[0] != -1 && position[1] != -1)
                        {
                            targetX = position[0];
                            targetY = position[1];
                            state = MOVE;
                        }
                        else
                        {
                            state = STOP_MOVE;
                        }
                    }
                    // Starting from 0 at 2 per update, the load reaches exactly 700 after 350
                    // updates.
                    if (spice == 700)
                    {
                        //Запоминаем место сбора специи
                        homeX = posX;
                        homeY = posY;
                        //Перемещение к порту для очистки
                        targetX = dropX;
                        targetY = dropY;
                        state = MOVE;
                    }
                    break;
            }
            // The unit is clamped onto the map after every state has run.
            if (posX < 0)
            {
                posX = 0;
            }
            if (posY < 0)
            {
                posY = 0;
            }
            if (posX >= map.getWidth())
            {
                posX = map.getWidth() - 1;
            }
            if (posY >= map.getHeight())
            {
                posY = map.getHeight() - 1;
            }
        }
        catch (Exception e)
        {
        }
    }
    /** Assigns a new target for the unit
     @param tx Target X
     @param ty Target Y */

    public final void setTargetTile(int tx, int ty)
    {
        // An order for the current tile is ignored, and the unit keeps its state.
        if (tx == posX && ty == posY)
        {
            return;
        }
        // The target is cleared so that MOVE walks to the tile instead of chasing a unit.
        target = null;
        state = MOVE;
        targetX = tx;
        targetY = ty;
    }

    /** Checks if a unit can enter a tile on the map based on a tile flag

     @param map Map to check
     @param tx Tile X
     @param ty Tile Y
     @return true if it is able to enter, false if not */
    private boolean canEnter(TileMap map, int tx, int ty)
    {
        byte mapflag = map.getFlag(tx, ty);
        // Occupied tiles block every type except 10. Flags 0 and 1 are open to all types, flags 3
        // and 4 to all but type 10, and flag 5 only to types with passableFlags 1. Any other flag
        // blocks.
        if (map.getOccupant(tx, ty) != null && type != 10)
        {
            return false;
        }
        if (mapflag == 0)
        {
            return true;
        }
        else if (mapflag == 3 && type != 10)
        {
            return true;
        }
        else if (mapflag == 1)
        {
            return true;
        }
        else if (mapflag == 4 && type != 10)
        {
            return true;
        }
        else if (mapflag == 5 && type != 10)
        {
            if (passableFlags[type] == 1)
            {
                return true;
            }
        }
        return false;
    }

    /** Checks if a unit can do a certain action

     @param action Action to check
     @return true if allowed, false if not */
    public final boolean canDo(int action)
    {
        // STOP_MOVE is always allowed without a table lookup.
        if (action == STOP_MOVE)
        {
            return true;
        }
        return actionTable[type][action];
    }

    /** Gets the state of the unit
     @return Unit state */
    public final int getState()
    {
        return state;
    }

    /** Sets drop point for the harvester
     @param tx Drop point X
     @param ty Drop point Y */
    public final void setDropPoint(int tx, int ty)
    {
        dropX = tx;
        dropY = ty;
    }

    /** Gets action progress
     @return Action progress */
    public final float getActionProgress()
    {
        return actionProgress;
    }

    /** Gets contained spice
     @return Contained spice */
    public final int getSpice()
    {
        return spice;
    }

    /** Gets current move progress
     @return Move progress */
    public final float getMoveProgress()
    {
        return moveProgress;
    }

    /** Gets last position in X axis
     @return Last position in X axis */
    public final int getLastX()
    {
        return lastX;
    }

    /** Warps the unit to a new location with it's last position coordinates
     @param tx Position X
     @param ty Position Y */
    public final void setPosition(int tx, int ty)
    {
        posY = ty;
        posX = tx;
        lastX = tx;
        // The tile below counts as the previous one, so a first step back south flips the turn
        // direction.
        lastY = ty + 1;
    }

    /** Gets maximum health of the unit
     @return Maximum health */
    public final int getMaxHealth()
    {
        return maxHealths[type];
    }

    /** Gets the last projectile fired by the unit
     @return Last projectile */
    public final MapObject getSpawned()
    {
        return spawned;
    }
    /** Checks if the unit is currently moving

     @return True if moving, false if not */
    public final boolean isMoving()
    {
        if (moveProgress < 1.0F)
        {
            return true;
        }
        return false;
    }
    /** Assigns a new independent target to the unit

     @param enemy Enemy object to attack */
    public final void assignTarget(MapObject enemy)
    {        /* Attack enemy unit */

        // Null enemies and units that cannot attack leave the current order unchanged.
        if (enemy != null)
        {
            if (canDo(ATTACK_UNIT))
            {
                target = enemy;
                state = ATTACK_UNIT;
            }
        }
    }

    /** Gets distance to selected target */
    private int distanceToTarget()
    {
        if (target == null)
        {
            return -1;
        }
        //Вычисление расстояние до цели через теорему Пифагора
        return (int) Math.sqrt((target.getPosX() - posX) * (target.getPosX() - posX) + (target.getPosY() - posY) * (target.getPosY() - posY));
    }

    /** Gets distance from rally point */
    private int distanceToRally()
    {
        if (rallyX == -1 && rallyY == -1)
        {
            return -1;
        }
        return (int) Math.sqrt((rallyX - posX) * (rallyX - posX) + (rallyY - posY) * (rallyY - posY));
    }
    /* Returns the unit to it's rally location */
    private void returnHome()
    {
        targetX = rallyX;
        targetY = rallyY;
        state = MOVE;
        target = null;
        rallyX = -1;
        rallyY = -1;
    }
    /** Attacks the selected target */
    private void attackTarget()
    {
        // A shot needs a full reload, with actionProgress at 1 or more.
        if (target == null || target.getHealth() <= 0 || actionProgress < 1)
        {
            return;
        }
        facing = directionTo(target.getPosX(), target.getPosY());
        // The target is told who shot it, so a unit that can attack turns on the shooter.
        target.setAttacker(this);
        // The projectile is stored in spawned, which getSpawned returns.
        spawned = new Projectile(projectileTypes[type], posX, posY, target.getPosX(), target.getPosY(), facing, attackPowers[type]);
        //Из чего следует, что необходима перезагрузка, на которую тратится время после каждого выстрела
        actionProgress = 0f;
    }

    public final void accept(Projectile projectile)
    {
        // The result is truncated, so small hits with multipliers below 1 can round down to 0.
        int damage = (int) (projectile.getDamage() * damageMultipliers[type][projectile.getType()]);
        health -= damage;
    }

    public final void setTeam(int index)
    {
        if (type != 10)
        {
            // Type 10 always takes -1 whatever index is passed, so it belongs to no empire.
            team = index;
        }
        else
        {
            team = -1;
        }
    }

    public final int getDropX()
    {
        return dropX;
    }

    public final int getDropY()
    {
        return dropY;
    }

    public final int getLastY()
    {
        return lastY;
    }
}
