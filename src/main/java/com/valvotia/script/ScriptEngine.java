/*
 * Runs per-actor event scripts. trigger picks the first page of an actor's script whose conditions
 * all hold and switches to screen 16, where execute decodes that page's byte code until a command
 * changes the screen. Dialogs, choices, pans and cinematics go to screens 15, 18, 17 and 19, while
 * waited moves and actions and queued keys go to screen 4. moveCount and actionCount track work in
 * progress through updateMoves and updateActions. vars and savedVars are sized from varTypes, so
 * init must follow loading.
 */
package com.valvotia.script;

import game.GameCanvas;
import game.GameUtils;
import game.key.KeyState;
import game.object.Actor;
import game.res.ResourceTable;

// 脚本引擎：角色的脚本按页给出触发条件和命令，命令逐条执行，需要画面时切到 15~19 或 4 等待
public final class ScriptEngine {
	public static boolean running;
	public static Actor currentActor; // 触发脚本的角色
	public static int actionCount; // 还在播放的脚本动作
	public static int moveCount; // 还在进行的脚本移动
	public static short[] vars;
	public static short[] savedVars;
	public static byte[] varTypes; // 2 为每关重置
	public static short[] switches;
	public static byte[][][] scripts; // [脚本][页] 条件：每条三个 short（种类、序号、值）
	public static byte[][][] scriptData; // [脚本][页] 命令：1字节命令号 + 若干 short 参数
	public static String[] dialogTexts;
	public static short[][] dialogSigns;
	private static byte[] code;
	private static int pc;
	private static Actor mover;
	private static final int[] arg = new int[5];
	/* 各命令的参数个数：0结束 1对话 2选项 3条件跳转 4跳转 5设置 6镜头 7过场 8移动 9动作 10按键 11换关 */
	private static final byte[] ARGS = { 0, 5, 1, 4, 1, 3, 3, 2, 4, 4, 4, 1 };

	public static void init() {
		vars = new short[varTypes.length];
		savedVars = new short[varTypes.length];
	}

	/**
	 * Rebinds currentActor to a new Actor object with the same non-negative actorId, so a running
	 * script keeps addressing that actor after it is replaced.
	 */
	public static void attach(Actor actor) {
		if (currentActor != null && actor.actorId >= 0 && actor.actorId == currentActor.actorId) {
			currentActor = actor;
		}
	}

	// 条件：0 开关、1 变量、2 选项结果等于值；3 主角水平距离小于值
	private static boolean test(int kind, int index, int value, Actor actor) {
		if (kind == 3) {
			// Positions are fixed point with 8 fraction bits and >>8 gives pixels, so with value
			// 60 a gap of 59 px matches and 60 px does not.
			return Math.abs(GameCanvas.hero.posX - actor.posX) >> 8 < value;
		}
		// Kind 0 reads switches and kind 1 reads vars; any other kind besides 3 reads
		// choiceResults.
		return (kind == 0 ? switches[index] : kind == 1 ? vars[index] : ResourceTable.choiceResults[index]) == value;
	}

	private static int readShort(byte[] b, int i) {
		return GameUtils.bytesToShort(b[i], b[i + 1]);
	}

	// 找到条件成立的第一页并开始执行
	public static void trigger(Actor actor) {
		for (int p = 0; p < scripts[actor.scriptId].length; p++) {
			byte[] cond = scripts[actor.scriptId][p];
			int i = 0;
			// Conditions are 6-byte triples and all must hold, so a page with no conditions always
			// matches; if no page matches, nothing starts.
			while (i < cond.length && test(readShort(cond, i), readShort(cond, i + 2), readShort(cond, i + 4), actor)) {
				i += 6;
			}
			if (i >= cond.length) {
				code = scriptData[actor.scriptId][p];
				pc = 0;
				currentActor = actor;
				actor.scriptTriggered = true;
				GameCanvas.switchScreen(16);
				return;
			}
		}
	}

	public static Actor findActor(int index) {
		return index < 0 ? currentActor : GameCanvas.getActor(index);
	}

	public static boolean updateMoves() {
		if (moveCount > 0) {
			return true;
		}
		// With no moves left, the last mover's horizontal speed is zeroed.
		mover.velX = 0;
		return false;
	}

	public static boolean updateActions() {
		return actionCount > 0;
	}

	// 画面16每帧调用：执行命令直到切换画面
	public static void execute() {
		running = true;
		currentActor.exitOnFinish = false;
		// Commands run back to back in one call until one switches the screen away from 16 or
		// clears code; IF, JUMP, SET and a non-waiting MOVE or ACTION fall through to the next
		// command.
		while (GameCanvas.screenId == 16 && code != null) {
			int op = code[pc];
			for (int k = 0; k < ARGS[op]; k++) {
				arg[k] = readShort(code, pc + 1 + 2 * k);
			}
			// pc moves past the operands before the command runs, so jumps simply overwrite it;
			// jump targets are byte offsets into code.
			pc += 1 + 2 * ARGS[op];
			switch (op) {
			case 0: // 结束，回到游戏
				code = null;
				running = false;
				GameCanvas.switchScreen(4);
				break;
			case 1: // 对话：方式、说话的角色、头像位置、头像(-1 无)、文本
				GameCanvas.dialogMode = (short) arg[0];
				GameCanvas.speakerId = (short) arg[1];
				GameCanvas.portraitSide = (short) arg[2];
				GameCanvas.portraitAction = (short) arg[3];
				GameCanvas.dialogIndexInScript = (short) arg[4];
				GameCanvas.switchScreen(15);
				break;
			case 2: // 选项
				GameCanvas.choiceIndex = (byte) arg[0];
				GameCanvas.switchScreen(18);
				break;
			case 3: // 条件不成立时跳到 arg[3]
				if (!test(arg[0], arg[1], arg[2], currentActor)) {
					pc = arg[3];
				}
				break;
			case 4:
				pc = arg[0];
				break;
			case 5: // 设置开关(0)或变量(1)
				if (arg[0] == 0) {
					switches[arg[1]] = (short) arg[2];
				} else {
					vars[arg[1]] = (short) arg[2];
				}
				break;
			case 6: // 镜头平移到 x,y（x<0 回到主角），速度
				// A negative x sends both coordinates to the hero; otherwise pixel values are
				// shifted into 8-bit fixed point.
				GameCanvas.targetX = arg[0] < 0 ? GameCanvas.hero.posX : arg[0] << 8;
				GameCanvas.targetY = arg[0] < 0 ? GameCanvas.hero.posY : arg[1] << 8;
				GameCanvas.panSpeed = arg[2] << 8;
				GameCanvas.switchScreen(17);
				break;
			case 7: // 过场动画、镜头跟随的角色
				GameCanvas.cinematicId = arg[0];
				GameCanvas.cinematicActorId = arg[1];
				GameCanvas.cinematicActor = findActor(arg[1]);
				GameCanvas.cinematicStep = -1;
				GameCanvas.switchScreen(19);
				break;
			case 8: // 角色水平移动：角色、距离、速度、是否等待
				mover = findActor(arg[0]);
				mover.scriptMoving = true;
				// The distance sets the slide length and its sign sets the direction: distance -48
				// at speed 2 gives slideX 12288 and velX -512.
				mover.slideX = Math.abs(arg[1]) << 8;
				mover.slideY = 0;
				mover.velX = (arg[1] < 0 ? -arg[2] : arg[2]) << 8;
				mover.velY = 0;
				moveCount++;
				waitFor(arg[3]);
				break;
			case 9: // 角色动作：角色、动画、播放次数、是否等待
				Actor actor = findActor(arg[0]);
				actor.scriptActing = true;
				actor.animBeforeAction = actor.animIndex;
				actor.actionAnim = arg[1];
				actor.actionDelay = 0;
				actor.actionRepeats = arg[2];
				actor.restoreAnim = true;
				actionCount++;
				waitFor(arg[3]);
				break;
			case 10: // 模拟按键：键、动作、持续帧数、重复次数，放完回到画面16
				for (int k = 0; k < 4; k++) {
					// All four arguments go on the key queue as strings.
					KeyState.queue.addElement(String.valueOf(arg[k]));
				}
				KeyState.queueActive = true;
				GameCanvas.switchScreen(4);
				break;
			case 11: // 换关
				code = null;
				GameCanvas.transitionState = 2;
				GameCanvas.selectStage(arg[0]);
				break;
			}
		}
	}

	// 回到游戏画面，移动或动作结束后再回到画面16
	private static void waitFor(int wait) {
		// A nonzero wait hands control back to gameplay; exitOnFinish, cleared at the start of
		// execute, marks that the script is waiting.
		if (wait != 0) {
			currentActor.exitOnFinish = true;
			GameCanvas.switchScreen(4);
		}
	}
}
