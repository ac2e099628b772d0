package eu.weldavan.medusa.hash;

import eu.weldavan.medusa.store.CooccurrenceTypeKey;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The persistent hash on disc: BLOCKS buckets of equal size one after another, each holding
 * datasets of key bytes followed by the value (big-endian); an unused dataset is all zero. The
 * number of datasets per bucket follows from the file's length.
 * <p>
 * Written through add() and store(): add() appends each count that the RAM hashes do not hold to
 * a spill file beside the hash file; store() sums the counts of every key and writes the buckets,
 * each as large as the bucket that needs the most datasets. The sums are built a group of buckets
 * at a time, the groups sized so that one fits in the free heap.
 * </p>
 */
public class PersistentHashImpl {

	/**
	 * Bytes of heap that one distinct key takes while store() sums the counts, besides the key
	 * bytes themselves (key object, array, map entry, value).
	 */
	public static final int BYTES_PER_SUMMED_KEY = 120;

	protected String strFileName;

	protected int BLOCKS;

	protected int intSizeOfDataSet;

	protected int intSizeOfKey;

	protected int intSizeOfValue;

	private DataInputStream objInput = null;

	private DataOutputStream objSpill = null;

	private long longSpilledRecords = 0;

	public PersistentHashImpl(String strFileName, int BLOCKS, int intSizeOfDataSet) {
		this.strFileName = strFileName;
		this.BLOCKS = BLOCKS;
		this.intSizeOfDataSet = intSizeOfDataSet;
	}

	/**
	 * Opens the hash for writing with datasets of intSizeOfKey key bytes and intSizeOfValue value
	 * bytes.
	 */
	public PersistentHashImpl(String strFileName, int BLOCKS, int intSizeOfKey, int intSizeOfValue) {
		this(strFileName, BLOCKS, intSizeOfKey + intSizeOfValue);
		this.intSizeOfKey = intSizeOfKey;
		this.intSizeOfValue = intSizeOfValue;
	}

	/**
	 * Adds longValue to the count of the key (its first intSizeOfKey bytes).
	 */
	public void add(byte[] aryKey, long longValue) throws HashException {
		try {
			if (objSpill == null) {
				objSpill = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(strFileName + ".spill")));
			}
			objSpill.write(aryKey, 0, intSizeOfKey);
			objSpill.writeLong(longValue);
			longSpilledRecords++;
		} catch (IOException e) {
			throw new HashException("Cannot write the spill file of " + strFileName + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Writes the hash file from everything added: the counts of a key are summed, each key lands
	 * in the bucket its bytes hash to, and every bucket is padded with zero datasets to the size
	 * of the fullest one. Without any count the file is empty.
	 */
	public void store() throws HashException {
		File objSpillFile = new File(strFileName + ".spill");
		File objCompactFile = new File(strFileName + ".compact");
		try {
			if (objSpill != null) {
				objSpill.close();
				objSpill = null;
			} else {
				// left over from an earlier run
				objSpillFile.delete();
			}
			// group the buckets so that the keys of one group fit in half the free heap
			Runtime objRuntime = Runtime.getRuntime();
			long longFree = objRuntime.maxMemory() - (objRuntime.totalMemory() - objRuntime.freeMemory());
			long longNeeded = longSpilledRecords * (intSizeOfKey + BYTES_PER_SUMMED_KEY);
			int intGroups = (int) Math.min(BLOCKS, Math.max(1, longNeeded / Math.max(1, longFree / 2) + 1));
			File[] aryGroupFiles = new File[intGroups];
			if (intGroups == 1) {
				aryGroupFiles[0] = objSpillFile;
			} else {
				aryGroupFiles = splitIntoGroups(objSpillFile, intGroups);
			}
			// sum each group's counts per bucket; write the buckets compactly with their sizes
			int intMaxDataSets = 0;
			DataOutputStream objCompact = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(objCompactFile)));
			for (int g = 0; g < intGroups; g++) {
				int intFirstBucket = getFirstBucket(g, intGroups);
				@SuppressWarnings("unchecked")
				Map<CooccurrenceTypeKey, long[]>[] aryBuckets = new Map[getFirstBucket(g + 1, intGroups) - intFirstBucket];
				if (aryGroupFiles[g].exists()) {
					DataInputStream objGroup = new DataInputStream(new BufferedInputStream(new FileInputStream(aryGroupFiles[g])));
					CooccurrenceTypeKey objKey;
					while ((objKey = readKey(objGroup)) != null) {
						long longValue = objGroup.readLong();
						int intBucket = getBucket(objKey) - intFirstBucket;
						if (aryBuckets[intBucket] == null) {
							aryBuckets[intBucket] = new HashMap<CooccurrenceTypeKey, long[]>();
						}
						long[] aryValue = aryBuckets[intBucket].get(objKey);
						if (aryValue == null) {
							aryBuckets[intBucket].put(objKey, new long[] { longValue });
						} else {
							aryValue[0] += longValue;
						}
					}
					objGroup.close();
					aryGroupFiles[g].delete();
				}
				for (int b = 0; b < aryBuckets.length; b++) {
					int intDataSets = aryBuckets[b] == null ? 0 : aryBuckets[b].size();
					intMaxDataSets = Math.max(intMaxDataSets, intDataSets);
					objCompact.writeInt(intDataSets);
					if (intDataSets > 0) {
						for (Map.Entry<CooccurrenceTypeKey, long[]> objEntry : aryBuckets[b].entrySet()) {
							objCompact.write(objEntry.getKey().arKeys);
							objCompact.writeLong(objEntry.getValue()[0]);
						}
					}
					aryBuckets[b] = null;
				}
			}
			objCompact.close();
			writeBuckets(objCompactFile, intMaxDataSets);
		} catch (IOException e) {
			throw new HashException("Cannot write the persistent hash " + strFileName + ": " + e.getMessage(), e);
		} finally {
			objSpillFile.delete();
			objCompactFile.delete();
			longSpilledRecords = 0;
		}
	}

	/**
	 * Pads the compact buckets to intMaxDataSets datasets each and writes them as the hash file.
	 */
	private void writeBuckets(File objCompactFile, int intMaxDataSets) throws IOException, HashException {
		long longLimit = intSizeOfValue >= 8 ? Long.MAX_VALUE : (1L << (8 * intSizeOfValue)) - 1;
		byte[] aryDataSet = new byte[intSizeOfDataSet];
		byte[] aryEmpty = new byte[intSizeOfDataSet];
		DataInputStream objCompact = new DataInputStream(new BufferedInputStream(new FileInputStream(objCompactFile)));
		DataOutputStream objOutput = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(strFileName)));
		try {
			for (int b = 0; b < BLOCKS; b++) {
				int intDataSets = objCompact.readInt();
				for (int i = 0; i < intDataSets; i++) {
					objCompact.readFully(aryDataSet, 0, intSizeOfKey);
					long longValue = objCompact.readLong();
					if (longValue > longLimit) {
						throw new HashException("A count of " + longValue + " exceeds the " + intSizeOfValue
								+ " value bytes of the persistent hash");
					}
					for (int k = intSizeOfDataSet - 1; k >= intSizeOfKey; k--) {
						aryDataSet[k] = (byte) longValue;
						longValue >>>= 8;
					}
					objOutput.write(aryDataSet);
				}
				for (int i = intDataSets; i < intMaxDataSets; i++) {
					objOutput.write(aryEmpty);
				}
			}
		} finally {
			objCompact.close();
			objOutput.close();
		}
	}

	/**
	 * Splits the spill file into one file per group of buckets.
	 */
	private File[] splitIntoGroups(File objSpillFile, int intGroups) throws IOException {
		File[] aryGroupFiles = new File[intGroups];
		DataOutputStream[] aryOutputs = new DataOutputStream[intGroups];
		for (int g = 0; g < intGroups; g++) {
			aryGroupFiles[g] = new File(strFileName + ".group" + g);
			aryOutputs[g] = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(aryGroupFiles[g]), 8192));
		}
		if (objSpillFile.exists()) {
			DataInputStream objInputSpill = new DataInputStream(new BufferedInputStream(new FileInputStream(objSpillFile)));
			CooccurrenceTypeKey objKey;
			while ((objKey = readKey(objInputSpill)) != null) {
				long longValue = objInputSpill.readLong();
				int intGroup = (int) ((long) getBucket(objKey) * intGroups / BLOCKS);
				aryOutputs[intGroup].write(objKey.arKeys);
				aryOutputs[intGroup].writeLong(longValue);
			}
			objInputSpill.close();
		}
		for (int g = 0; g < intGroups; g++) {
			aryOutputs[g].close();
		}
		return aryGroupFiles;
	}

	/**
	 * First bucket of a group: bucket b belongs to group b * groups / BLOCKS.
	 */
	private int getFirstBucket(int intGroup, int intGroups) {
		return (int) (((long) intGroup * BLOCKS + intGroups - 1) / intGroups);
	}

	/**
	 * The bucket that a key's bytes hash to.
	 */
	protected int getBucket(CooccurrenceTypeKey objKey) {
		int intHash = objKey.hashCode();
		intHash ^= intHash >>> 16;
		intHash *= 0x45d9f3b;
		intHash ^= intHash >>> 16;
		return (intHash & 0x7fffffff) % BLOCKS;
	}

	/**
	 * The next key of a spill or group file; null at its end.
	 */
	private CooccurrenceTypeKey readKey(DataInputStream objInputStream) throws IOException {
		CooccurrenceTypeKey objKey = new CooccurrenceTypeKey();
		objKey.arKeys = new byte[intSizeOfKey];
		try {
			objInputStream.readFully(objKey.arKeys);
		} catch (EOFException e) {
			return null;
		}
		return objKey;
	}

	/**
	 * Datasets per bucket of the file on disc; 0 when there is no file.
	 */
	public int getDataSetsPerBucket() {
		File objFile = new File(strFileName);
		if (!objFile.exists() || BLOCKS <= 0 || intSizeOfDataSet <= 0) {
			return 0;
		}
		return (int) (objFile.length() / BLOCKS / intSizeOfDataSet);
	}

	/**
	 * Reads the buckets one after another; an empty array when there is no file.
	 */
	public byte[] getNextBucket() throws IOException {
		byte[] aryBucket = new byte[getDataSetsPerBucket() * intSizeOfDataSet];
		if (aryBucket.length > 0) {
			if (objInput == null) {
				objInput = new DataInputStream(new BufferedInputStream(new FileInputStream(strFileName)));
			}
			objInput.readFully(aryBucket);
		}
		return aryBucket;
	}

	/**
	 * Closes the file after reading.
	 */
	public void finishExport() throws IOException {
		if (objInput != null) {
			objInput.close();
			objInput = null;
		}
	}
}
