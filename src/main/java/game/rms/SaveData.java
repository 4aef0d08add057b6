/*
 * Persists game progress in MIDP record stores. save serializes the named store's data into a byte
 * array, and writeRecord stores it under the record id equal to the slot. load reads that record
 * back, and deserialize restores it into game state. Only KINGOFHADES_GAME carries real fields;
 * the other known names serialize an empty buffer and deserialize reads nothing for them. The slot
 * is both the record id and, minus one, the saveSlots index, so slots 1 and 2 are the usable
 * values.
 */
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
	/**
	 * Two 16-byte copies of the start of each game save, indexed by slot minus one; in this code
	 * only serialize fills them.
	 */
	public static byte[][] saveSlots = new byte[2][16];
	public static PlayerCharacter cache = new PlayerCharacter();

	/**
	 * Returns the bytes gathered in buffer after writing through out, so both arguments must wrap
	 * the same stream. An unknown store name yields null, and writeRecord then fails on
	 * record.length and returns false.
	 */
	private static byte[] serialize(String storeName, int slot, ByteArrayOutputStream buffer, DataOutputStream out)
		throws Exception
	{
		byte[] data = null;
		if (storeName.equals("KINGOFHADES_GAME"))
		{
			System.out.println("-------write DB_NAME_GAME--------");
			// This field order is the record format. deserialize reads the same sequence,
			// including stageIndex at the start and again after the script arrays, so any change
			// must be made in both methods.
			out.writeInt(GameCanvas.stageIndex);
			GameUtils.writeShortArray(ScriptEngine.switches, out);
			GameUtils.writeShortArray(ScriptEngine.vars, out);
			GameUtils.writeShortArray(ScriptData.states, out);
			out.writeInt(GameCanvas.stageIndex);
			out.writeInt(GameCanvas.unlockedStage);
			// The number of score ints comes from the current highScores length, so that array
			// must be the same length when the save is loaded.
			for (int i = 0; i < GameCanvas.highScores.length; i++)
				out.writeInt(GameCanvas.highScores[i]);
			System.out.println("-------write end--------");
			data = buffer.toByteArray();
			// Copies only as many bytes as the slot copy holds (16), the head of the record; slot
			// 1 fills saveSlots[0].
			System.arraycopy(data, 0, saveSlots[(slot - 1)], 0, saveSlots[(slot - 1)].length);
		}
		else if (storeName.equals("EVIL_HUNTER2_CONFIG"))
		{
			data = buffer.toByteArray();
		}
		else if (storeName.equals("EVIL_HUNTER2_CLEAR_GAME"))
		{
			data = buffer.toByteArray();
		}
		else if (storeName.equals("EVIL_HUNTER2_JOIN"))
		{
			data = buffer.toByteArray();
		}
		return data;
	}

	/**
	 * Reads fields in exactly the order serialize wrote them. The ScriptEngine and ScriptData
	 * arrays are replaced by newly read arrays, while highScores is overwritten in place. Other
	 * store names read nothing and still report success.
	 */
	private static boolean deserialize(String storeName, int slot, DataInputStream in)
		throws Exception
	{
		boolean ok = true;
		if (storeName.equals("KINGOFHADES_GAME"))
		{
			System.out.println("-------read DB_NAME_GAME--------");
			GameCanvas.stageIndex = in.readInt();
			ScriptEngine.switches = GameUtils.readShortArray(in);
			ScriptEngine.vars = GameUtils.readShortArray(in);
			ScriptData.states = GameUtils.readShortArray(in);
			GameCanvas.stageIndex = in.readInt();
			GameCanvas.unlockedStage = in.readInt();
			for (int i = 0; i < GameCanvas.highScores.length; i++)
				GameCanvas.highScores[i] = in.readInt();
			System.out.println("-------read end--------");
		}
		return ok;
	}

	/**
	 * Any exception from serializing or writing is printed and becomes false, so true means the
	 * record was stored.
	 */
	public static final boolean save(String storeName, int slot)
	{
		boolean ok = false;
		try
		{
			ByteArrayOutputStream stream;
			stream = new ByteArrayOutputStream();
			DataOutputStream out;
			out = new DataOutputStream(stream);
			byte[] record;
			record = serialize(storeName, slot, stream, out);
			ok = writeRecord(storeName, slot, record);
			stream.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	private static boolean writeRecord(String storeName, int recordId, byte[] record)
	{
		boolean ok = false;
		RecordStore rs = null;
		try
		{
			// Passing true for create makes the store on the first save.
			rs = RecordStore.openRecordStore(storeName, true);
			if (rs == null)
				return false;
			// pad the store with placeholder records until the requested id exists
			while (rs.getNumRecords() < recordId)
				rs.addRecord(new byte[] { 0 }, 0, 1);
			// RMS gives record ids from 1 in add order. Saving slot 2 into an empty store adds
			// placeholders as ids 1 and 2, then overwrites id 2. A later load of slot 1 reads the
			// one-byte placeholder, fails on its first readInt, and returns false.
			rs.setRecord(recordId, record, 0, record.length);
			ok = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
		}
		finally
		{
			closeStore(rs);
		}
		return ok;
	}

	/**
	 * Returns false when the slot record does not exist yet or reading throws. Because deserialize
	 * assigns fields as it reads, a truncated record can leave game state partly overwritten
	 * before false comes back.
	 */
	public static final boolean load(String storeName, int slot)
	{
		boolean ok = false;
		try
		{
			byte[] data;
			data = readRecord(storeName, slot);
			if (data == null)
				return false;
			DataInputStream in;
			in = new DataInputStream(new ByteArrayInputStream(data));
			ok = deserialize(storeName, slot, in);
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	private static byte[] readRecord(String storeName, int recordId)
	{
		byte[] data = null;
		RecordStore rs = null;
		try
		{
			// Opening with create set to true leaves an empty store behind on a fresh device. The
			// count of 0 is below any slot id, so null is returned.
			rs = RecordStore.openRecordStore(storeName, true);
			if (rs == null)
				return null;
			if (rs.getNumRecords() >= recordId)
			{
				data = rs.getRecord(recordId);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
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
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
