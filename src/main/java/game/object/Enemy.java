/*
 * Drives the per-tick behaviour of non-player actors, choosing one of five routines from the
 * actor's entry in ResourceTable.classBehaviours: a fighter state machine, a guard that shuttles
 * along one axis, a patrol walker, a spawner and a projectile. Each routine except the projectile
 * first reads its tuning values through readStatus while flag 1074266112 is set, then clears that
 * flag. On later ticks it runs physics, contact checks against GameCanvas.hero and a switch on
 * actionId. The fighter picks its next action from weighted random rolls and hero range tests.
 * Most action changes wait until the current animation reports flag 4.
 */
package game.object;

import game.GameCanvas;
import game.GameUtils;
import game.render.Camera;
import game.res.ResourceTable;

public final class Enemy extends Actor {

   /**
    * Animation indices per fighter action, indexed by action id in setAction(int, boolean). Row 4
    * holds two choices picked by visibility. Row 2 is empty, so it must never be indexed.
    */
   private static int[][] animFrames = {{0},{1},new int[0],{2},{5,6},{3,4},{7}};
   /**
    * Cutoffs that rollState compares in order against one roll, so they act cumulatively: a later
    * cutoff only catches rolls at or above every earlier one.
    */
   private short firstChance;
   private short secondChance;
   private short thirdChance;
   private short fourthChance;
   private short fifthChance;
   private short sixthChance;
   private short seventhChance;
   /**
    * Percent chance, used by rollChance, of turning to walk instead of waiting. It stays 40 until
    * updateFighter overwrites it from status 16413.
    */
   private short turnChance = 40;
   private short jumpRange;
   private short idleTime;
   private short waitTime;
   private short moveTime;
   private short countLimit;
   /**
    * Set to 0, 1 or 2 by rollState's first three outcomes and reset by resetState. A value of 2
    * relaxes the checks in canAttackPlayer.
    */
   private short modeIndex;
   private short chaseRange;
   private short reachRange;
   private short turnRange;
   private short attackRange;
   private short retreatRange;
   private short rewardValue;
   private short behaviorParam;

   /**
    * Adds no saved data of its own beyond Actor's defaults; the second entry is empty.
    */
   public final byte[][] getSavedFields() {
      return new byte[][]{Actor.defaultSavedFields, new byte[0]};
   }

   /**
    * Slot numbers into statTable. Patrol stores its left and right x limits and a travel limit in
    * these slots. Guard reuses slot 0 as its axis selector.
    */
   private static byte indexLow = 0;
   private static byte indexHigh = 1;
   private static byte indexRange = 2;
   /**
    * While this is false, updateFighter stops after the hurt and contact checks.
    */
   private boolean enabled = true;

   /**
    * When attribute 8 is set, collision and contact state are reset and flag bits are added before
    * Actor's own enter logic runs.
    */
   public final void enter() {
      if (hasAttribute(8)) {
         resetCollision();
         clearContacts();
         moveFlags |= 16777217;
      }

      super.enter();
   }

   /**
    * Actor.update runs first, and a false result from it ends the tick with false. Otherwise this
    * runs the routine for the class's behaviour code. Any code other than the five listed runs no
    * routine but still returns true.
    */
   public final boolean update() {
      if (!super.update()) {
         return false;
      } else {
         switch(ResourceTable.classBehaviours[classId]) {
            case 52:
               updateFighter();
               break;
            case 53:
               updateGuard();
               break;
            case 57:
               updatePatrol();
               break;
            case 58:
               updateSpawner();
               break;
            case 59:
               updateProjectile();
         }

         return true;
      }
   }

   /**
    * Draws one roll and returns the first outcome whose cutoff it is below: 3 with modeIndex 0, 1
    * or 2, then 1, 2, 0 or 6, or -1 when no cutoff is above it. Example: with firstChance 10 and
    * secondChance 30, a roll of 20 fails the first test and passes the second, giving modeIndex 1
    * and result 3.
    */
   private int rollState() {
      int random = GameUtils.randomRange(0, 100);
      if (isBelow(random, firstChance)) {
         modeIndex = 0;
         return 3;
      } else if (isBelow(random, secondChance)) {
         modeIndex = 1;
         return 3;
      } else if (isBelow(random, thirdChance)) {
         modeIndex = 2;
         return 3;
      } else if (isBelow(random, fourthChance)) {
         return 1;
      } else if (isBelow(random, fifthChance)) {
         return 2;
      } else if (isBelow(random, sixthChance)) {
         return 0;
      } else {
         return isBelow(random, seventhChance) ? 6 : -1;
      }
   }

   /**
    * Walks between two x limits taken from the actor's bounds. When flag 1074790400 is raised,
    * action 1 moves to action 5. A second raise during animation 1 swaps in animation 2, which
    * leads into the timed travel of action 2, then actions 9 and 10, and back to 1.
    */
   private void updatePatrol() {
      if (hasFlag(1074266112)) {
         clearFlags(1074266112);
         setAction(1);
         setAnimation(0);
         Actor.readBounds(actorId, Actor.rectBuffer);
         // The bounds are in pixels while posX carries 8 fractional bits, so both limits are
         // shifted left to compare directly with posX.
         statTable[indexLow] = Actor.rectBuffer[0] << 8;
         statTable[indexHigh] = Actor.rectBuffer[2] << 8;
         statTable[indexRange] = readStatus(16399);
      } else {
         updatePhysics();
         applyContactDamage();
         if (hasFlag(1074790400)) {
            if (actionId == 1) {
               setAction(5);
               setAnimation(1);
            } else if (actionId == 5 && animIndex == 1) {
               setAnimation(2);
            }

            clearFlags(1074790400);
         }

         switch(actionId) {
            case 1:
               // Turns at a limit only while facing toward it, so it cannot flip back and forth on
               // the next tick.
               if (getFacing() == 1 && posX >= statTable[indexHigh]) {
                  mirror();
               } else if (getFacing() == -1 && posX <= statTable[indexLow]) {
                  mirror();
               }
               break;
            case 2:
               advance();
               // idleTimer grows by getLayer() per tick and is cleared only by resetState in
               // action 10. The statTable[indexRange] limit therefore covers the whole ride.
               idleTimer += getLayer();
               if (idleTimer > statTable[indexRange]) {
                  setAction(9);
                  setAnimation(4);
               }

               // While the hero's target is this actor, the hero's y is pinned to this actor's y
               // plus the animation's bounds[1] offset, so it is carried along.
               if (GameCanvas.hero.target == this) {
                  GameCanvas.hero.posY = posY + (animation.bounds[1] << 8);
               }
               break;
            case 5:
               if (animIndex == 1) {
                  if (animation.hasFlag(4)) {
                     setAction(1);
                     setAnimation(0);
                  }
               } else if (animIndex == 2 && animation.hasFlag(4)) {
                  setAction(2);
                  setAnimation(3);
               }
               break;
            case 9:
               if (animation.hasFlag(4)) {
                  setAction(10);
                  setAnimation(5);
                  posX = prevPosX;
                  posY = prevPosY;
               }
               break;
            case 10:
               if (animation.hasFlag(4)) {
                  setAction(1);
                  setAnimation(0);
                  resetState();
               }
         }

      }
   }

   /**
    * Shuttles along one axis inside the rectangle from the actor's bounds. statTable[0] picks x
    * (0) or y (1), and statTable[3] is the step shifted into fixed point. statTable[9] is the
    * direction: 2 is +x, 0 is -x, 3 is +y and 1 is -y.
    */
   private void updateGuard() {
      if (hasFlag(1074266112)) {
         clearFlags(1074266112);
         statTable[indexLow] = readStatus(16399);
         statTable[3] = readStatus(16400) << 8;
         statTable[indexHigh] = statTable[2] = readStatus(16401);
         statTable[4] = readStatus(16402);
         Actor.readBounds(actorId, Actor.rectBuffer);
         // Slots 5 to 8 hold the left, top, right and bottom edges in pixels, compared below with
         // posX>>8 and posY>>8.
         statTable[5] = Actor.rectBuffer[0];
         statTable[6] = Actor.rectBuffer[1];
         statTable[7] = Actor.rectBuffer[2];
         statTable[8] = Actor.rectBuffer[3];
         setAction(2);
         setAnimation(0);
         // The first direction is +x on the horizontal axis, otherwise -y.
         statTable[9] = statTable[indexLow] == 0 ? 2 : 1;
      } else {
         updatePhysics();
         applyContactDamage();
         if (hasFlag(1074790400)) {
            setAction(4);
            setAnimation(1);
            clearFlags(1074790400);
         }

         switch(actionId) {
            case 2:
               if (statTable[indexLow] == 0) {
                  // Moves one step per tick while inside the edge it is heading for. On the tick
                  // it reaches an edge it only flips direction. Example: with the right edge at
                  // 100, posX>>8 at 100 and direction 2, the first and third tests fail, and the
                  // fourth sets direction 0.
                  if (posX >> 8 < statTable[7] && statTable[9] == 2) {
                     posX += statTable[3];
                  } else if (posX >> 8 > statTable[5] && statTable[9] == 0) {
                     posX -= statTable[3];
                  } else if (posX >> 8 <= statTable[5]) {
                     statTable[9] = 2;
                  } else if (posX >> 8 >= statTable[7]) {
                     statTable[9] = 0;
                  }
               } else if (statTable[indexLow] == 1) {
                  if (posY >> 8 < statTable[8] && statTable[9] == 3) {
                     posY += statTable[3];
                  } else if (posY >> 8 > statTable[6] && statTable[9] == 1) {
                     posY -= statTable[3];
                  } else if (posY >> 8 <= statTable[6]) {
                     statTable[9] = 3;
                  } else if (posY >> 8 >= statTable[8]) {
                     statTable[9] = 1;
                  }
               }
               break;
            case 4:
               // Once the animation set on the flagged tick reports flag 4, the guard is removed.
               if (animation.hasFlag(4)) {
                  remove(false);
               }
         }

      }
   }

   /**
    * Switches to action 1 with its animation when the hero is ahead within attackRange. Callers
    * also use this as a test, so a true result has already changed actionId.
    */
   private boolean tryAttack() {
      if (canAttackPlayer(attackRange, true)) {
         setAction(1, true);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Acts on a rollState outcome. Several branches call tryAttack() in their conditions, which can
    * set action 1 before the branch's own setAction replaces it. The actionId != 16 checks leave
    * action 16 unchanged. Outcome 3 retreats (action 9) when the hero is within retreatRange on
    * either side, using the modeIndex rollState just set; otherwise it rolls again. An outcome of
    * -1 changes nothing.
    */
   private void chooseAction() {
      switch(rollState()) {
         case 0:
            if (tryAttack() && actionId != 16) {
               setAction(0, true);
            } else if (actionId != 16) {
               setAction(0, true);
            }
            break;
         case 1:
            if (tryAttack() && canAttackPlayer(retreatRange, false) && actionId != 16) {
               setAction(9, true);
            } else if (tryAttack() && actionId != 16) {
               setAction(1, true);
            } else if (actionId != 16) {
               setAction(1, true);
            }
            break;
         case 2:
            if (tryAttack() && canAttackPlayer(retreatRange, false) && actionId != 16) {
               setAction(9, true);
            } else if (tryAttack() && actionId != 16) {
               setAction(2, true);
            } else if (rollChance(turnChance) && actionId != 16) {
               mirror();
               setAction(1, true);
            } else if (actionId != 16) {
               setAction(0, true);
            }
            break;
         case 3:
            if (canAttackPlayer(retreatRange, false)) {
               setAction(9, true);
            } else {
               chooseAction();
            }
            break;
         default:
            break;
         case 6:
            setAction(6, true);
            break;
         case 9:
            if (rollChance(turnChance)) {
               mirror();
               setAction(1, true);
            } else {
               setAction(0, true);
            }
      }

   }

   /**
    * On the init tick this loads stats[1] and stats[2], the roll cutoffs, timers and ranges, then
    * starts in action 0; a stats[1] of zero or less later sends handleHurt to action 4. Later
    * ticks run in a fixed order: hurt handling, proximity and contact checks, spawn slot 0,
    * physics, optional clamping, then the action handler. An action set while handling a hurt is
    * therefore run on the same tick.
    */
   public final void updateFighter() {
      if (hasFlag(1074266112)) {
         clearFlags(1074266112);
         stats[1] = stats[2] = readStatus(16399);
         stats[5] = readStatus(16400);
         firstChance = readStatus(16401);
         secondChance = readStatus(16402);
         thirdChance = readStatus(16403);
         fourthChance = readStatus(16404);
         fifthChance = readStatus(16405);
         sixthChance = readStatus(16407);
         seventhChance = readStatus(16408);
         turnChance = readStatus(16413);
         behaviorParam = readStatus(16409);
         idleTime = readStatus(16416);
         waitTime = readStatus(16417);
         moveTime = readStatus(16418);
         attackRange = readStatus(16419);
         chaseRange = readStatus(16420);
         reachRange = readStatus(16421);
         turnRange = readStatus(16422);
         retreatRange = readStatus(16423);
         spawnSlots[0] = readStatus(16425);
         healthThreshold = readStatus(16424);
         jumpRange = readStatus(16429);
         rewardValue = readStatus(16430);
         resetState();
         setAction(0);
      } else {
         handleHurt();
         checkPlayerClose();
         applyContactDamage();
         if (!enabled) {
            return;
         }

         fireSlot(0);
         updatePhysics();
         // Clamping to Camera.limitRect applies only while that rectangle is in use, flag
         // -2147483584 is set and the action is not 15.
         if (Camera.useLimitRect && hasFlag(-2147483584) && actionId != 15) {
            clampToBounds(Camera.limitRect);
         }

         dispatchAction();
      }
   }

   /**
    * Deals 1 damage when this actor's box 1 overlaps the hero's box 1. This applies only with
    * attribute 16, outside actions 4, 5 and 124, while the hero is not in action 4 and once the
    * hero's cooldown has run out. When hero.canHitTarget(this, 2) returns true, no damage is dealt
    * here.
    */
   private void applyContactDamage() {
      if (hasAttribute(16)) {
         if (actionId != 4 && actionId != 124 && actionId != 5) {
            PlayerCharacter hero = GameCanvas.hero;
            if (hero.actionId == 4) {
               return;
            }

            readOffsetBounds(1, Actor.rectBuffer);
            hero.readOffsetBounds(1, Actor.rectBufferB);
            if (GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB)) {
               if (hero.canHitTarget(this, 2)) {
                  ;
               } else if (hero.cooldown <= 0) {
                  hero.takeDamage(1);
               }
            }
         }

      }
   }

   /**
    * Action 15 and any unlisted id do nothing. Action 16 waits for its animation to report flag 4
    * before choosing the next action.
    */
   private void dispatchAction() {
      switch(actionId) {
         case 0:
            updateWait();
            break;
         case 1:
            updateMove();
            break;
         case 2:
            updateFollow();
            break;
         case 3:
            updateRest();
            break;
         case 4:
            updateReward();
            break;
         case 5:
            updateCheck();
         default:
            break;
         case 8:
            updateCount();
            break;
         case 9:
            updateTimed();
            break;
         case 11:
            updateReset();
            break;
         case 15:
            break;
         case 16:
            if (animation.hasFlag(4)) {
               chooseAction();
            }
            break;
         case 124:
            updateDeath();
      }

   }

   /**
    * Timers add getLayer() per tick and their limits are multiplied by it, so a limit counts
    * ticks. Example: moveTime 30 with getLayer() 2 ends the wait when idleTimer, starting from 0,
    * reaches 60, which is after 30 ticks.
    */
   private void updateWait() {
      idleTimer += getLayer();
      tryAttack();
      if (actionId == 16) {
         return;
      }

      if (idleTimer >= moveTime * getLayer()) {
         chooseAction();
      }
   }

   private void updateMove() {
      idleTimer += getLayer();
      if (actionId == 16) {
         return;
      }

      // Turns around whenever canAdvance() reports true.
      if (canAdvance()) {
         mirror();
      }

      // With the hero ahead within chaseRange, firstChance is the percent chance per tick of
      // moving to action 3.
      if (canAttackPlayer(chaseRange, true) && rollChance(firstChance)) {
         setAction(3, true);
      }
   }

   private void updateFollow() {
      idleTimer += getLayer();
      if (canAdvance()) {
         mirror();
      }

      // Ends after waitTime ticks, scaled as in updateWait. interactWithHero still runs on every
      // tick, including the one that chose a new action.
      if (idleTimer >= waitTime * getLayer()) {
         chooseAction();
      }

      interactWithHero();
   }

   private void updateTimed() {
      idleTimer += getLayer();
      // Action 9 also ends early whenever isReady() holds, which is when blockedRight is set or
      // blockedBottom is clear.
      if (idleTimer >= (idleTime * getLayer()) || isReady()) {
         chooseAction();
      }

   }

   private void updateRest() {
      if (animation.hasFlag(4)) {
         setAction(0, true);
      }

      interactWithHero();
   }

   /**
    * After action 5's animation, a fighter with stats[1] above zero returns to action 0 and any
    * other goes to action 4.
    */
   private void updateCheck() {
      if (animation.hasFlag(4)) {
         if (stats[1] > 0) {
            setAction(0, true);
         } else if (stats[1] <= 0) {
            setAction(4, true);
         }
      }

   }

   private void updateReset() {
      // Zeroes horizontal motion unless it runs against the facing. Example: facing 1 with velX
      // -256 keeps sliding, while a velX of 0 or more stops.
      if (velX * getFacing() >= 0) {
         accelX = 0;
         velX = 0;
      }

      if (animation.hasFlag(4)) {
         chooseAction();
      }

   }

   private void updateCount() {
      // Unlike the other timers, this counts plain ticks against countLimit without getLayer()
      // scaling.
      ++idleTimer;
      if (idleTimer >= countLimit) {
         chooseAction();
      }

   }

   /**
    * The end of action 4 removes the actor and adds rewardValue to GameCanvas.totalScore. Action
    * 124 below removes it without adding score.
    */
   private void updateReward() {
      if (animation.hasFlag(4)) {
         remove(false);
         GameCanvas.totalScore += rewardValue;
      }

   }

   private void updateDeath() {
      if (animation.hasFlag(4)) {
         remove(false);
      }

   }

   private boolean rollChance(int threshold) {
      if (GameUtils.randomRange(0, 100) < threshold) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isBelow(int value, int limit) {
      if (value < limit) {
         return true;
      } else {
         return false;
      }
   }

   private boolean isReady() {
      if (!blockedRight && blockedBottom) {
         return false;
      } else {
         return true;
      }
   }

   // 清除 AI 状态（读入参数或复位后）
   private void resetState() {
      idleTimer = 0;
      modeIndex = 0;
      stunned = false;
   }

   /**
    * Consumes flag 1074790400 once per hit, and zero health sends the fighter to action 4 and
    * skips the rest. If the hero is in action 13, the cooldown and stun are cleared, so that hit
    * cannot start action 11. The animation's flag 4 is then cleared and flag 8 set, and the
    * fighter turns to the hero unless isBehind(hero) holds.
    */
   private void handleHurt() {
      if (hasFlag(1074790400)) {
         clearFlags(1074790400);
         if (stats[1] <= 0) {
            setAction(4, true);
            return;
         }

         if (GameCanvas.hero.actionId == 13) {
            cooldown = 0;
            stunned = false;
         }

         if (stunned) {
            stunned = false;
            setAction(11, true);
         }

         clearFlags(1074790400);
         animation.clearFlag(4);
         animation.setFlag(8);
         if (!isBehind(GameCanvas.hero)) {
            mirror();
         }
      }

   }

   /**
    * Compares pixel positions, which are the fixed-point values shifted right by 8. With
    * onlyForward, the test fails when the hero's side disagrees with flag -2147483647. Example:
    * with that flag clear, a hero at x 50 against this actor at x 100 fails. The vertical gap must
    * be under 47, and a line from this actor's bounds[1] row must reach the hero at one of two
    * status offsets. The attackRange parameter, not the field, then bounds the horizontal gap,
    * inclusive.
    */
   public final boolean canAttackPlayer(int attackRange, boolean onlyForward) {
      Actor hero = GameCanvas.hero;
      int enemyX = posX >> 8;
      int enemyY = posY >> 8;
      int playerX = hero.posX >> 8;
      int playerY = hero.posY >> 8;
      if (onlyForward && enemyX > playerX ^ hasFlag(-2147483647)) {
         return false;
      } else if (modeIndex != 2 && Math.abs(playerY - enemyY) >= 47) {
         // mode 2 skips the height and line-of-sight checks
         return false;
      } else {
         int castY = enemyY + animation.bounds[1];
         if (modeIndex != 2 && !GameUtils.isPathClear(enemyX, castY, playerX, playerY + hero.readStatus(3)) && !GameUtils.isPathClear(enemyX, castY, playerX, playerY + hero.readStatus(1))) {
            return false;
         } else {
            if (Math.abs(enemyX - playerX) <= attackRange) {
               return true;
            } else {
               return false;
            }
         }
      }
   }

   /**
    * Calls Actor.setAction and adds flag bits. For actions 0, 1, 3, 4, 5 and 11 it also sets an
    * animation and returns true; any other action keeps its animation and returns false. Action 4
    * uses index 6 when visible and 5 otherwise.
    */
   public final boolean setAction(int actionId, boolean withAnimation) {
      super.setAction(actionId);
      addFlags(1077936128);
      if (withAnimation) {
         switch(actionId) {
            case 0:
               setAnimation(animFrames[0][0]);
               return true;
            case 1:
               setAnimation(animFrames[1][0]);
               return true;
            default:
               break;
            case 3:
               setAnimation(animFrames[3][0]);
               return true;
            case 4:
               if (visible) {
                  setAnimation(animFrames[4][1]);
               } else {
                  setAnimation(animFrames[4][0]);
               }

               return true;
            case 5:
               setAnimation(animFrames[5][0]);
               return true;
            case 11:
               setAnimation(7);
               return true;
         }
      }

      return false;
   }

   /**
    * statTable[0] is a delay and statTable[1] the first argument passed to Actor.spawn. In action
    * 0 the scaled delay must pass and the hero's box 1 must overlap this actor's bounds; action 3
    * then starts with the timer cleared. Action 3 spawns at the start of each active frame and
    * returns to action 0 when its animation reports flag 4.
    */
   private void updateSpawner() {
      if (hasFlag(1074266112)) {
         clearFlags(1074266112);
         statTable[0] = readStatus(16399);
         statTable[1] = readStatus(16400);
         setAction(0);
      } else {
         if (actionId == 0) {
            idleTimer += getLayer();
            Actor.readBounds(actorId, Actor.rectBuffer);
            GameCanvas.hero.readOffsetBounds(1, Actor.rectBufferB);
            if (GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB) && idleTimer > statTable[0] * getLayer()) {
               idleTimer = 0;
               setAction(3);
               setAnimation(1);
            }
         } else if (actionId == 3) {
            if (isActiveFrameStart()) {
               readOffsetBounds(2, Actor.rectBuffer);
               Actor spawnedEnemy;
               // Spawns at the top-left of box 2, mirrored when facing left. A null result skips
               // the setup below.
               if ((spawnedEnemy = Actor.spawn(statTable[1], Actor.rectBuffer[0] << 8, Actor.rectBuffer[1] << 8, getFacing() == -1)) != null) {
                  spawnedEnemy.setAnimation(0);
                  // The spawned actor's own statuses 16399 to 16401 give its vertical speed,
                  // vertical acceleration and horizontal speed. The horizontal speed is multiplied
                  // by this actor's facing before the shift by 8. Example: 3 with facing -1 gives
                  // velX -768.
                  spawnedEnemy.velY = spawnedEnemy.readStatus(16399) << 8;
                  spawnedEnemy.accelY = spawnedEnemy.readStatus(16400) << 8;
                  spawnedEnemy.velX = spawnedEnemy.readStatus(16401) * getFacing() << 8;
               }
            }

            if (animation.hasFlag(4)) {
               setAction(0);
               setAnimation(0);
            }
         }
      }
   }

   /**
    * Animation 0 is the flying state. Touching the hero while its cooldown is 0 or less deals 1
    * damage and switches to animation 1, and landing also switches to animation 1. In animation 1
    * the projectile interacts with the hero until flag 4, then is removed.
    */
   private void updateProjectile() {
      updatePhysics();
      if (animIndex == 1) {
         interactWithHero();
         if (animation.hasFlag(4)) {
            remove(false);
            return;
         }
      } else if (animIndex == 0) {
         readOffsetBounds(1, Actor.rectBuffer);
         Actor hero = GameCanvas.hero;
         hero.readOffsetBounds(1, Actor.rectBufferB);
         if (GameUtils.rectsIntersect(Actor.rectBuffer, Actor.rectBufferB) && GameCanvas.hero.cooldown <= 0) {
            GameCanvas.hero.takeDamage(1);
            setAnimation(1);
            return;
         }

         if (onGround) {
            setAnimation(1);
         }
      }

   }
}
