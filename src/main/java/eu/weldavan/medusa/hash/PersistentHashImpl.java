package eu.weldavan.medusa.hash;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * The persistent hash on disc: BLOCKS buckets of equal size one after another, each holding
 * datasets of key bytes followed by the value (big-endian); an unused dataset is all zero. The
 * number of datasets per bucket follows from the file's length.
 */
public class PersistentHashImpl {

	protected String strFileName;

	protected int BLOCKS;

	protected int intSizeOfDataSet;

	private DataInputStream objInput = null;

	public PersistentHashImpl(String strFileName, int BLOCKS, int intSizeOfDataSet) {
		this.strFileName = strFileName;
		this.BLOCKS = BLOCKS;
		this.intSizeOfDataSet = intSizeOfDataSet;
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
