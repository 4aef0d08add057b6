package game.rms;

import com.valvotia.script.ScriptData;
import com.valvotia.script.ScriptEngine;
import game.GameCanvas;
import game.GameUtils;
import game.object.PlayerCharacter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class SaveData
{
	public static byte[][] saveSlots = new byte[2][16];
	public static PlayerCharacter cache = new PlayerCharacter();

	private static byte[] serialize(String paramString, int slot, ByteArrayOutputStream paramByteArrayOutputStream, DataOutputStream paramDataOutputStream)
		throws Exception
	{
		byte[] data = null;
		if (paramString.equals("KINGOFHADES_GAME"))
		{
			System.out.println("-------write DB_NAME_GAME--------");
			paramDataOutputStream.writeInt(GameCanvas.stageIndex);
			GameUtils.writeShortArray(ScriptEngine.switches, paramDataOutputStream);
			GameUtils.writeShortArray(ScriptEngine.vars, paramDataOutputStream);
			GameUtils.writeShortArray(ScriptData.states, paramDataOutputStream);
			paramDataOutputStream.writeInt(GameCanvas.stageIndex);
			paramDataOutputStream.writeInt(GameCanvas.unlockedStage);
			for (int i = 0; i < GameCanvas.highScores.length; i++)
				paramDataOutputStream.writeInt(GameCanvas.highScores[i]);
			System.out.println("-------write end--------");
			data = paramByteArrayOutputStream.toByteArray();
			System.arraycopy(data, 0, saveSlots[(slot - 1)], 0, saveSlots[(slot - 1)].length);
		}
		else if (paramString.equals("EVIL_HUNTER2_CONFIG"))
		{
			data = paramByteArrayOutputStream.toByteArray();
		}
		else if (paramString.equals("EVIL_HUNTER2_CLEAR_GAME"))
		{
			data = paramByteArrayOutputStream.toByteArray();
		}
		else if (paramString.equals("EVIL_HUNTER2_JOIN"))
		{
			data = paramByteArrayOutputStream.toByteArray();
		}
		return data;
	}

	private static boolean deserialize(String paramString, int slot, DataInputStream paramDataInputStream)
		throws Exception
	{
		boolean bool = true;
		if (paramString.equals("KINGOFHADES_GAME"))
		{
			System.out.println("-------read DB_NAME_GAME--------");
			GameCanvas.stageIndex = paramDataInputStream.readInt();
			ScriptEngine.switches = GameUtils.readShortArray(paramDataInputStream);
			ScriptEngine.vars = GameUtils.readShortArray(paramDataInputStream);
			ScriptData.states = GameUtils.readShortArray(paramDataInputStream);
			GameCanvas.stageIndex = paramDataInputStream.readInt();
			GameCanvas.unlockedStage = paramDataInputStream.readInt();
			for (int i = 0; i < GameCanvas.highScores.length; i++)
				GameCanvas.highScores[i] = paramDataInputStream.readInt();
			System.out.println("-------read end--------");
		}
		else if ((!paramString.equals("EVIL_HUNTER2_CONFIG")) && (!paramString.equals("EVIL_HUNTER2_CLEAR_GAME")) && (paramString.equals("EVIL_HUNTER2_JOIN")))
		{
		}
		return bool;
	}

	public static final boolean save(String paramString, int slot)
	{
		boolean flag = false;
		try
		{
			ByteArrayOutputStream stream;
			stream = new ByteArrayOutputStream();
			DataOutputStream out;
			out = new DataOutputStream(stream);
			byte[] record;
			record = serialize(paramString, slot, stream, out);
			flag = writeRecord(paramString, slot, record);
			stream.close();
		}
		catch (Exception localObject)
		{
			localObject.printStackTrace();
			flag = false;
		}
		return flag;
	}

	private static boolean writeRecord(String paramString, int recordId, byte[] paramArrayOfByte)
	{
		boolean flag = false;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(paramString, true);
			if (rs == null)
				return false;
			// pad the store with placeholder records until the requested id exists
			while (rs.getNumRecords() < recordId)
				rs.addRecord(new byte[] { 0 }, 0, 1);
			rs.setRecord(recordId, paramArrayOfByte, 0, paramArrayOfByte.length);
			flag = true;
		}
		catch (Exception localObject)
		{
			localObject.printStackTrace();
			flag = false;
		}
		finally
		{
			closeStore(rs);
		}
		return flag;
	}

	public static final boolean load(String paramString, int slot)
	{
		boolean flag = false;
		try
		{
			byte[] data;
			data = readRecord(paramString, slot);
			if (data == null)
				return false;
			DataInputStream in;
			in = new DataInputStream(new ByteArrayInputStream(data));
			flag = deserialize(paramString, slot, in);
			in.close();
		}
		catch (Exception localObject)
		{
			localObject.printStackTrace();
			flag = false;
		}
		return flag;
	}

	private static byte[] readRecord(String paramString, int recordId)
	{
		byte[] data = null;
		RecordStore rs = null;
		try
		{
			rs = RecordStore.openRecordStore(paramString, true);
			if (rs == null)
				return null;
			if (rs.getNumRecords() >= recordId)
			{
				data = rs.getRecord(recordId);
			}
		}
		catch (Exception localObject)
		{
			localObject.printStackTrace();
			data = null;
		}
		finally
		{
			closeStore(rs);
		}
		return data;
	}

	// 打开的记录库在读写之后总要关闭，出错时也一样
	private static void closeStore(RecordStore rs)
	{
		try
		{
			if (rs != null)
				rs.closeRecordStore();
		}
		catch (Exception localObject)
		{
			localObject.printStackTrace();
		}
	}
}
