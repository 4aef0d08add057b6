/*
 * Loads the shared tables from a binary resource in one pass. Per stage, it reopens the resource,
 * skips to that stage's offset and reads its actor records, cinematics, scripts and dialogs. Read
 * order is the file layout, so any change must match the writer field for field. loadData must run
 * first, because loadStage relies on stageOffsets and the scripts use the ScriptEngine.varTypes
 * and switches it fills. Read failures are printed, not thrown, and the tables read so far stay in
 * place.
 */
package game.res;

import java.io.DataInputStream;

import com.valvotia.mdl.Model;
import com.valvotia.mdl.ani.SpriteLoader;
import com.valvotia.script.ScriptEngine;

import game.GameCanvas;
import game.GameUtils;

// 关卡数据表：角色类型、角色记录、过场动画、脚本与对话，读自 /bin/stage.bin
public final class ResourceTable {
	private static ResourceTable instance;
	/**
	 * Absolute byte positions from the start of the file, filled by loadData.
	 */
	private static int[] stageOffsets; // 每关数据在文件中的位置
	/* 角色记录 */
	public static int actorTotal;
	public static short[] actorData;
	/**
	 * Start index of each actor's record inside actorData; its length is the actor count.
	 */
	public static short[] actorOffsets;
	/* 角色类型 → 行为编号、动画编号、属性、种类 */
	public static short[] classBehaviours;
	public static short[] classResIds;
	public static short[] classFlags;
	public static short[] classKinds;
	/* 动画 */
	public static Model[] animations;
	public static int animationCount = 40;
	public static int[] animationIndex;
	public static SpriteLoader[] spriteSheets;
	public static short portraitAnimId; // 对话头像的动画
	public static short[][] textStyles; // 调色板序号、字体
	/* 选项 */
	public static String[] choiceTexts;
	public static short[][] choiceSigns;
	public static String[][] choiceOptions;
	public static int[] choiceResults;
	/* 过场动画 */
	public static short[] cinematicLengths;
	public static short[] cinematicActorCounts;
	public static short[][] cinematicActors;
	public static byte[][][] cinematicData; // 每个角色的关键帧，每帧9字节
	public static int stageFlags;

	public static ResourceTable getInstance() {
		if (instance == null) {
			instance = new ResourceTable();
		}
		return instance;
	}

	/**
	 * Reads a length-prefixed block: a signed 16-bit count, then that many bytes.
	 */
	private static byte[] readBytes(DataInputStream in) throws Exception {
		byte[] b = new byte[in.readShort()];
		in.readFully(b);
		return b;
	}

	// 读取全局表
	public void loadData() {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/stage.bin"));
			classBehaviours = GameUtils.readShortArray(in);
			classResIds = GameUtils.readShortArray(in);
			classFlags = GameUtils.readShortArray(in);
			classKinds = GameUtils.readShortArray(in);
			portraitAnimId = in.readShort();
			textStyles = new short[in.readShort()][];
			for (int i = 0; i < textStyles.length; i++) {
				textStyles[i] = GameUtils.readShortArray(in);
			}
			ScriptEngine.varTypes = readBytes(in);
			// Only the count is stored in the file; switches start at zero.
			ScriptEngine.switches = new short[in.readShort()];
			int n = in.readShort();
			choiceTexts = new String[n];
			choiceSigns = new short[n][];
			choiceOptions = new String[n][];
			// Every choice result starts at 0.
			choiceResults = new int[n];
			for (int i = 0; i < n; i++) {
				choiceTexts[i] = in.readUTF();
				choiceSigns[i] = GameUtils.readShortArray(in);
				choiceOptions[i] = new String[in.readShort()];
				for (int k = 0; k < choiceOptions[i].length; k++) {
					choiceOptions[i][k] = in.readUTF();
				}
			}
			stageOffsets = new int[in.readShort()];
			for (int i = 0; i < stageOffsets.length; i++) {
				stageOffsets[i] = in.readInt();
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 第一关之前分配动画表
	public void loadResources() {
		// Fixed 40 model slots and two sprite-sheet slots, allocated empty.
		animations = new Model[animationCount];
		animationIndex = new int[animationCount];
		spriteSheets = new SpriteLoader[2];
	}

	// 读取一关的角色、过场动画、脚本和对话
	public void loadStage(int stage) {
		try {
			DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/bin/stage.bin"));
			// A fresh stream starts at byte 0, so skipping stageOffsets[stage] lands on the stage
			// block.
			in.skipBytes(stageOffsets[stage]);
			stageFlags = in.readShort();
			actorOffsets = GameUtils.readShortArray(in);
			actorData = GameUtils.readShortArray(in);
			actorTotal = actorOffsets.length;
			// These per-actor tables in GameCanvas are reallocated to the new actor count for each
			// stage.
			GameCanvas.actorSlots = new short[actorTotal];
			GameCanvas.actorMasks = new long[actorTotal];
			int n = in.readShort();
			cinematicLengths = new short[n];
			cinematicActorCounts = new short[n];
			cinematicActors = new short[n][];
			cinematicData = new byte[n][][];
			for (int i = 0; i < n; i++) {
				cinematicLengths[i] = in.readShort();
				cinematicActors[i] = GameUtils.readShortArray(in);
				// The count repeats the length of the actor list, and each listed actor gets one
				// key track.
				cinematicActorCounts[i] = (short) cinematicActors[i].length;
				cinematicData[i] = new byte[cinematicActors[i].length][];
				for (int k = 0; k < cinematicData[i].length; k++) {
					cinematicData[i][k] = readBytes(in);
				}
			}
			n = in.readShort();
			ScriptEngine.scripts = new byte[n][][];
			ScriptEngine.scriptData = new byte[n][][];
			for (int i = 0; i < n; i++) {
				int pages = in.readShort();
				ScriptEngine.scripts[i] = new byte[pages][];
				ScriptEngine.scriptData[i] = new byte[pages][];
				for (int k = 0; k < pages; k++) {
					// Each page stores its condition bytes and then its command bytes, giving the
					// pairs that ScriptEngine.trigger reads.
					ScriptEngine.scripts[i][k] = readBytes(in);
					ScriptEngine.scriptData[i][k] = readBytes(in);
				}
			}
			n = in.readShort();
			ScriptEngine.dialogTexts = new String[n];
			ScriptEngine.dialogSigns = new short[n][];
			for (int i = 0; i < n; i++) {
				ScriptEngine.dialogTexts[i] = in.readUTF();
				ScriptEngine.dialogSigns[i] = GameUtils.readShortArray(in);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
