import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

// Writes src/main/resources/bin/stage.bin (read by game.res.ResourceTable). Run from the repo root:
//   java src/main/resources/bin/GenStage.java
// Layout (big-endian, DataOutputStream): the global tables, then each stage's actors, cinematics, scripts and dialogs,
// in the order game.res.ResourceTable.loadData/loadStage read them. All 16 stages share one layout.
public class GenStage {
    // class id -> behaviour, animation id, flags (1 hittable, 4 stompable, 8 tile physics, 16 contact damage, 32 solid)
    static final short[][] CLASSES = {
        {0, 0, 8 | 32}, // 0 hero (32: stops laser rays)
        {104, 1, 0},    // 1 hit spark
        {0, 21, 0},     // 2 NPC (plain Actor)
        {3, 19, 0},     // 3 camera zone / arena
        {4, 19, 0},     // 4 auto-scroll
        {5, 19, 0},     // 5 proximity trigger
        {31, 9, 32},    // 6 crumbling platform
        {32, 16, 0},    // 7 laser
        {33, 9, 32},    // 8 moving platform
        {34, 11, 32},   // 9 spring
        {36, 17, 0},    // 10 rope
        {37, 18, 32},   // 11 launch pad
        {42, 12, 32},   // 12 breakable block
        {44, 13, 0},    // 13 coin
        {60, 19, 0},    // 14 timer
        {81, 14, 0},    // 15 power-up
        {103, 15, 0},   // 16 goal
        {104, 20, 0},   // 17 one-shot effect
        {52, 2, 29},    // 18 fighter
        {53, 8, 21},    // 19 guard
        {57, 4, 32},    // 20 patrol walker
        {58, 7, 0},     // 21 thrower
        {59, 6, 24},    // 22 projectile (template)
    };
    // script commands: op -> argument count
    static final int[] ARGS = {0, 5, 1, 4, 1, 3, 3, 2, 4, 4, 4, 1};
    static final int END = 0, DIALOG = 1, CHOICE = 2, IF = 3, JUMP = 4, SET = 5, PAN = 6, CINEMATIC = 7, MOVE = 8, ACTION = 9, KEYS = 10;

    static List<short[]> records = new ArrayList<>();

    // flags: 1 face left, 2 removed, 4 always active, 8 visible, 0x20 dormant, 0x40 arena enemy, 0x80 counted
    static int add(int cls, int flags, int x, int y, int[] rect, int script, int anim, int... params) {
        short[] r = new short[15 + params.length];
        if (rect == null) rect = new int[]{x - 24, y - 56, x + 24, y + 8};
        r[0] = (short) cls; r[2] = (short) flags; r[4] = (short) (cls == 0 ? 10 : 5); r[5] = (short) script;
        r[7] = (short) anim; r[8] = (short) x; r[9] = (short) y;
        for (int i = 0; i < 4; i++) r[10 + i] = (short) rect[i];
        for (int i = 0; i < params.length; i++) r[15 + i] = (short) params[i];
        records.add(r);
        return records.size() - 1;
    }

    static int obj(int cls, int x, int y, int... params) {
        return add(cls, 8, x, y, null, -1, 0, params);
    }

    static int[] fighter(int hp, int reward) {
        int[] p = new int[32];
        p[0] = hp; p[1] = 1; p[2] = 30;                // HP, attack, attack chance (firstChance)
        p[5] = 40; p[6] = 70; p[8] = 100; p[9] = 100; // cumulative chances: walk, follow, wait
        p[14] = 30; p[17] = 30; p[18] = 40; p[19] = 20;
        p[20] = 30; p[21] = 80; p[22] = 20; p[23] = 20; p[31] = reward;
        return p;
    }

    static int[] zone(int arena, int template) {
        int[] p = new int[21];
        p[2] = arena == 0 ? 11 : 0; p[3] = arena == 0 ? 9 : 0; // camera look offsets (8 = none)
        p[7] = arena; p[13] = template; p[14] = 20; p[15] = -1; p[17] = -1; p[19] = 2; p[20] = -1;
        return p;
    }

    static short[] signs(String text, String word, int style) {
        int i = text.indexOf(word);
        return new short[]{(short) i, 2, (short) style, (short) (i + word.length()), 3, 0};
    }

    static byte[] script(int[][] cmds) throws Exception {
        int[] pos = new int[cmds.length + 1];
        for (int i = 0; i < cmds.length; i++) pos[i + 1] = pos[i] + 1 + 2 * ARGS[cmds[i][0]];
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int[] c : cmds) {
            o.writeByte(c[0]);
            for (int k = 1; k <= ARGS[c[0]]; k++) {
                boolean target = (c[0] == IF && k == 4) || (c[0] == JUMP && k == 1);
                o.writeShort(target ? pos[c[k]] : c[k]);
            }
        }
        return b.toByteArray();
    }

    static byte[] shorts(int... v) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int s : v) o.writeShort(s);
        return b.toByteArray();
    }

    // cinematic key: frame, action, x, y, cmd (1 face left, 2 hide, 4 remove, 8 end of track)
    static byte[] keys(int[][] k) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(b);
        for (int[] e : k) {
            o.writeShort(e[0]); o.writeByte(e[1]); o.writeByte(0); o.writeShort(e[2]); o.writeShort(e[3]); o.writeByte(e[4]);
        }
        return b.toByteArray();
    }

    static void writeShorts(DataOutputStream o, short[] a) throws Exception {
        o.writeShort(a.length);
        for (short s : a) o.writeShort(s);
    }

    static void writeBytes(DataOutputStream o, byte[] a) throws Exception {
        o.writeShort(a.length);
        o.write(a);
    }

    public static void main(String[] args) throws Exception {
        // ---- actors (ground surface y = 416, plateau 384) ----
        add(0, 4 | 8, 80, 416, null, -1, 0, 1);              // 0 hero, +15 = hit spark template
        records.get(0)[1] = -16;
        add(1, 4 | 0x20, 80, 416, null, -1, 0);              // 1 hit spark template
        int npc = add(2, 8, 300, 416, null, 0, 0, 0);        // 2 NPC, script 0, cinematic mode 0
        obj(13, 200, 380, 10);                               // coin
        add(3, 0, 200, 416, new int[]{140, 300, 260, 416}, -1, 0, zone(0, -1)); // camera look zone
        obj(12, 400, 416);                                   // breakable block
        obj(15, 576, 384, 0, 150, 0, 0);                     // shoes on the plateau
        obj(18, 720, 416, fighter(3, 100));                  // fighter
        obj(13, 864, 330, 10);                               // coin above the one-way platform
        add(19, 8, 1000, 400, new int[]{950, 360, 1090, 416}, -1, 0, 0, 1, 2, 0); // guard
        int spring = add(9, 4 | 8 | 0x20, 1220, 416, null, -1, 0, 3, -14, 3, 1); // spring, woken by the timer
        obj(14, 1180, 416, 30, spring);                      // timer: every 30 frames wakes the spring
        add(7, 1 | 8, 1300, 400, null, -1, 0, 3, 0, 0, 0, 0, 0, 40, 30, 1); // laser, faces left
        add(20, 8, 1500, 416, new int[]{1440, 360, 1600, 416}, -1, 0, 60); // patrol walker
        obj(15, 1640, 416, 1, 150, 0, 0);                    // shield
        int shot = add(22, 4 | 0x20, 1760, 416, null, -1, 0, -3, 1, 2); // projectile template
        add(21, 1 | 8, 1760, 416, new int[]{1600, 300, 1900, 416}, -1, 0, 60, shot); // thrower, faces left
        obj(15, 1860, 416, 2, 0, 12, -1);                    // booster: 12 px/tick, slowing 1 px/tick
        obj(6, 1944, 416, 1, 15, 90, 10);                    // crumbling platform over the pit
        add(10, 8, 1944, 300, new int[]{1928, 300, 1960, 380}, -1, 0, 0); // rope, 10 segments
        obj(15, 2020, 416, 3, 100, 0, 0);                    // ink
        int effect = add(17, 4 | 0x20, 2100, 416, null, -1, 0); // effect template
        int wokenTimer = add(14, 4 | 0x20, 2140, 416, null, -1, 0, 30, records.size() + 1); // dormant timer: wakes the next record, a spring
        add(9, 4 | 8 | 0x20, 2200, 416, null, -1, 0, 3, -14, 3, 1); // dormant spring
        add(5, 0, 2100, 416, new int[]{2080, 300, 2120, 416}, -1, 0, effect, wokenTimer); // proximity trigger: wakes the timer
        add(18, 8 | 0x40, 2350, 416, null, -1, 0, fighter(2, 50)); // arena fighter: the arena holds until it and the spawned ones are gone
        int arenaFoe = add(18, 4 | 0x20 | 0x40 | 0x80, 2360, 416, null, -1, 0, fighter(2, 50)); // arena template
        add(3, 0, 2380, 416, new int[]{2290, 300, 2480, 416}, -1, 0, zone(1, arenaFoe)); // arena
        add(11, 8, 2560, 416, null, -1, 2);                  // launch pad (+7 = 2: right)
        obj(8, 2660, 360, 1, 1, 96, 3, 30, -1, -1, -1, -1);  // moving platform
        obj(17, 2800, 416);                                  // one-shot effect
        add(4, 0, 2880, 416, new int[]{2860, 300, 2900, 416}, -1, 0, 3, 2, 0, 0); // auto-scroll right, 2 px/frame
        obj(13, 3000, 380, 10);                              // coin
        add(16, 8, 3100, 416, new int[]{3060, 340, 3184, 416}, -1, 0); // goal

        // ---- script 0 (NPC): dialog, choice, branch, move / action, camera pan, cinematic, keys, end ----
        int[][] cmds = {
            {DIALOG, 0, npc, 1, 0, 0},   // 0 bubble over the NPC, portrait 0 on the right
            {CHOICE, 0},                 // 1
            {IF, 2, 0, 0, 6},            // 2 answer 0 ("好的") else -> 6
            {DIALOG, 1, -1, 0, 1, 1},    // 3 centred, portrait 1 on the left
            {MOVE, npc, 48, 2, 1},       // 4 NPC walks 48 px right, wait
            {JUMP, 8},                   // 5
            {DIALOG, 2, npc, 1, -1, 2},  // 6 auto-advancing bubble, no portrait
            {ACTION, npc, 1, 2, 1},      // 7 NPC plays action 1 twice, wait
            {PAN, 720, 360, 6},          // 8 show the fighter ahead
            {CINEMATIC, 0, npc},         // 9
            {PAN, -1, 0, 8},             // 10 back to the hero
            {SET, 0, 0, 1},              // 11 switch 0 = 1: the NPC stays quiet afterwards
            {SET, 1, 0, 1},              // 12 var 0 = 1
            {KEYS, 6, 1, 8, 0},          // 13 hero walks right 8 frames
            {END},                       // 14
        };

        ByteArrayOutputStream stage = new ByteArrayOutputStream();
        DataOutputStream s = new DataOutputStream(stage);
        s.writeShort(0); // stage flags
        short[] offsets = new short[records.size()];
        int total = 0;
        for (int i = 0; i < records.size(); i++) { offsets[i] = (short) total; total += records.get(i).length; }
        short[] data = new short[total];
        for (int i = 0; i < records.size(); i++) System.arraycopy(records.get(i), 0, data, offsets[i], records.get(i).length);
        writeShorts(s, offsets);
        writeShorts(s, data);
        // cinematics: length, actors, one key track per actor
        s.writeShort(1);
        s.writeShort(24);
        writeShorts(s, new short[]{(short) npc});
        writeBytes(s, keys(new int[][]{{0, 0, 300, 416, 0}, {8, 1, 330, 396, 0}, {16, 0, 300, 416, 0}, {20, 0, 300, 416, 8}}));
        // scripts: pages of (condition, commands)
        s.writeShort(1);
        s.writeShort(1);
        writeBytes(s, shorts(0, 0, 0, 3, 0, 60)); // switch 0 == 0 and hero within 60 px
        writeBytes(s, script(cmds));
        // dialogs
        String[] texts = {"勇者！前面有魔王的手下。", "好，跟我来！", "那你自己小心。"};
        short[][] textSigns = {signs(texts[0], "魔王", 1), new short[0], signs(texts[2], "小心", 2)};
        s.writeShort(texts.length);
        for (int i = 0; i < texts.length; i++) { s.writeUTF(texts[i]); writeShorts(s, textSigns[i]); }

        ByteArrayOutputStream global = new ByteArrayOutputStream();
        DataOutputStream g = new DataOutputStream(global);
        for (int k = 0; k < 4; k++) {
            short[] col = new short[CLASSES.length];
            for (int i = 0; i < CLASSES.length; i++) col[i] = k < 3 ? CLASSES[i][k] : 0; // kinds all 0
            writeShorts(g, col);
        }
        g.writeShort(23); // portrait animation
        short[][] styles = {{0, 0}, {11, 1}, {15, 0}}; // palette index, font
        g.writeShort(styles.length);
        for (short[] st : styles) writeShorts(g, st);
        writeBytes(g, new byte[]{0, 0, 2, 2}); // var types
        g.writeShort(8); // switches
        String choice = "要我带路去找魔王吗？";
        g.writeShort(1);
        g.writeUTF(choice);
        writeShorts(g, signs(choice, "魔王", 1));
        g.writeShort(2); g.writeUTF("好的"); g.writeUTF("不用了");
        int start = global.size() + 2 + 16 * 4;
        g.writeShort(16);
        for (int i = 0; i < 16; i++) g.writeInt(start);
        global.write(stage.toByteArray());
        try (FileOutputStream f = new FileOutputStream("src/main/resources/bin/stage.bin")) { f.write(global.toByteArray()); }
        System.out.println("stage.bin: " + records.size() + " actors, " + total + " shorts, " + global.size() + " bytes");
    }
}
