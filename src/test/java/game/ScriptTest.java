package game;

import static org.junit.Assert.*;

import com.valvotia.script.ScriptEngine;
import game.object.Actor;
import game.res.ResourceTable;
import game.rms.SaveData;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/** The NPC's script in stage 0 (record 2, x = 300, script 0), driven by keys; and script state in RMS. */
public class ScriptTest extends GameTest {
    static void await(Condition c) {
        // 800 frames, since script steps, walks, pans and the cinematic each take many frames.
        waitFor(c, 800);
    }

    static Actor npc() {
        // Assumes record 2 is live; a negative slot would throw ArrayIndexOutOfBoundsException.
        return GameCanvas.actors[GameCanvas.actorSlots[2]];
    }

    /** Menu → stage 0, then walks right until the NPC's script opens its first dialog. */
    static void walkToNpc() {
        playStage(0);
        // RIGHT stays held for the whole walk and is released in finally, so a timeout leaves no
        // key down.
        GameCanvas.instance.keyPressed(RIGHT);
        try {
            await(onScreen(15));
        } finally {
            GameCanvas.instance.keyReleased(RIGHT);
        }
        talks();
    }

    /** Dialog 0: a bubble over the NPC, portrait 0 on the right; 5 goes on to the choice. */
    static void talks() {
        await(() -> GameCanvas.dialogActor != null && GameCanvas.portraitAnim != null);
        assertEquals(0, GameCanvas.dialogMode);
        assertSame(npc(), GameCanvas.dialogActor);
        assertEquals(200, GameCanvas.portraitAnim.getX()); // portrait 0 on the right
        pressTo(FIRE, 18);
    }

    /** Waits for the script's END: play again after the queued keys, switch 0 set. */
    static void awaitScriptEnd() {
        await(new Condition() {
            public boolean holds() {
                // lastScreenId 16 with an empty key queue shows play resumed after the queued
                // keys, not merely after a dialog.
                return GameCanvas.screenId == 4 && GameCanvas.lastScreenId == 16 && !game.key.KeyState.queueActive
                        && ScriptEngine.switches[0] == 1;
            }
        });
        // Three more frames to check that the script stays ended and play does not leave screen 4.
        frames(3);
        assertEquals(4, GameCanvas.screenId);
        assertFalse(ScriptEngine.running);
        assertEquals(1, ScriptEngine.vars[0]);
    }


    /** Records the colour each character was last drawn in. */
    static class Recorder extends Graphics {
        int color;
        Font font;
        java.util.Map<Character, Integer> drawn = new java.util.HashMap<Character, Integer>();

        public void setColor(int c) {
            color = c;
        }

        public int getColor() {
            return color;
        }

        public void setFont(Font f) {
            font = f;
        }

        public Font getFont() {
            return font;
        }

        public void drawChar(char c, int x, int y, int anchor) {
            // Only the last colour per character is kept, so a character drawn twice reports its
            // final colour.
            drawn.put(c, color);
        }
    }

    @Test
    public void npcScriptTalksAsksActsOnEachAnswerPansPlaysCinematicAndHandsPlayBack() throws Exception {
        walkToNpc();
        // the question, its styled word 魔王 (style 1) drawn in palette colour 11
        assertEquals(ResourceTable.choiceTexts[0], GameCanvas.currentText);
        // textSigns is private, so it is read by reflection.
        java.lang.reflect.Field signs = GameCanvas.class.getDeclaredField("textSigns");
        signs.setAccessible(true);
        Recorder g = new Recorder();
        GameCanvas.drawSignedText(g, GameCanvas.currentText, (short[]) signs.get(null), 4, new int[]{0, 48, 133, 148, 55}, 0xA80000);
        assertEquals(game.config.UiStyle.palette[11], g.drawn.get('魔').intValue());
        // An unstyled character of the same text stays white, 0xffffff.
        assertEquals(0xffffff, g.drawn.get('要').intValue());
        pressTo(FIRE, 15); // 好的
        assertEquals(0, ResourceTable.choiceResults[0]);
        assertEquals(1, GameCanvas.dialogIndexInScript);
        await(() -> GameCanvas.portraitAnim != null);
        assertEquals(30, GameCanvas.portraitAnim.getX()); // portrait 1 on the left
        pressTo(FIRE, 4); // the NPC walks 48 px right while play runs
        await(() -> GameCanvas.screenId == 4 && ScriptEngine.moveCount == 1);
        await(() -> GameCanvas.screenId == 17 && ScriptEngine.moveCount == 0);
        // The NPC starts at x 300 and walks 48 px to 348; 340 leaves some slack.
        assertTrue(npc().posX >> 8 >= 340);
        // panned to the fighter at 720, then cinematic 0 on the NPC
        await(() -> GameCanvas.screenId == 19 && GameCanvas.cinematicId == 0 && GameCanvas.cinematicActorId == 2);
        // Within 24 px of the fighter at x 720; camX is fixed point, hence the shift by 8.
        assertEquals(720, GameCanvas.camX >> 8, 24);
        await(new Condition() {
            public boolean holds() {
                short slot = GameCanvas.actorSlots[2];
                // Also true once screen 19 is left, so a cinematic that ends early fails on the
                // assert below rather than timing out.
                return GameCanvas.screenId != 19 || slot >= 0 && GameCanvas.actors[slot].posX >> 8 > 310; // a hop
            }
        });
        assertEquals(19, GameCanvas.screenId);
        await(onScreen(17)); // back to the hero
        int heroX = GameCanvas.hero.posX >> 8;
        awaitScriptEnd();
        assertTrue(GameCanvas.hero.posX >> 8 > heroX + 16); // the queued keys walked the hero right
        // switch 0 is set now: the page is not taken again though the hero stands by the NPC
        assertTrue(Math.abs(GameCanvas.hero.posX - npc().posX) >> 8 < 60);
        // Clearing scriptTriggered lets the page be checked again, so only switch 0 keeps it from
        // running.
        npc().scriptTriggered = false;
        frames(6);
        assertEquals(4, GameCanvas.screenId);
        // with switch 0 cleared it is taken again; 'no' makes the NPC play action 1 twice in place
        ScriptEngine.switches[0] = 0;
        await(onScreen(15));
        talks();
        pressUntil(DOWN, new Condition() {
            public boolean holds() {
                return GameCanvas.selectedOption == 1;
            }
        });
        pressTo(FIRE, 15); // 不用了
        assertEquals(1, ResourceTable.choiceResults[0]);
        assertEquals(2, GameCanvas.dialogMode);
        assertEquals(2, GameCanvas.dialogIndexInScript);
        assertNull(GameCanvas.portraitAnim);
        await(() -> GameCanvas.screenId == 4 && ScriptEngine.actionCount == 1); // the dialog pages on by itself
        int npcX = npc().posX;
        await(() -> npc().animIndex == 1);
        await(() -> GameCanvas.screenId == 17 && ScriptEngine.actionCount == 0 && !npc().scriptActing && npc().animIndex == 0);
        // Action 1 plays in place: the NPC's x must be unchanged after it.
        assertEquals(npcX, npc().posX);
        awaitScriptEnd();
        pressTo(SOFT_LEFT, 7);
        assertEquals("the pause menu opens on its first item, not on the answer left from the choice", 0, GameCanvas.selectedOption);
        pressTo(FIRE, 4);
        quitToMenu();
    }

    @Test
    public void scriptSwitchesAndVariablesSurviveASaveAndALoad() {
        ScriptEngine.switches[0] = 1;
        ScriptEngine.vars[0] = 1;
        SaveData.save("KINGOFHADES_GAME", 1);
        // Cleared in memory, so the asserts can pass only by loading the store back.
        GameCanvas.clearScriptVars();
        game.screen.MainMenuScreen.selectedItem = 0;
        pressTo(FIRE, 31); // 开始冒险 reads the store
        assertEquals(1, ScriptEngine.switches[0]);
        assertEquals(1, ScriptEngine.vars[0]);
        pressUntil(SOFT_RIGHT, onScreen(2));
    }
}
