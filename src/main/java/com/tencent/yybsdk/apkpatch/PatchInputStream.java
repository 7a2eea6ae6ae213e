/*
 * Reads a patch file in sequence as big-endian data: a header with signatures, names and counts,
 * then entry records, diff and merge tables, and a one-byte footer. It keeps the header, the
 * current entry record and the lists it has read. totalBytesRead serves as a running offset,
 * advanced by computed sizes for structured reads and by actual counts for entry data.
 * readPatchHeader must run before readNextEntry, readDiffEntries or readMergeEntries, since they
 * use its counts. readNextEntry must run before readEntryData or skipEntryData.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.EntryHeader;
import com.tencent.yybsdk.apkpatch.zip.ExtraField;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PatchInputStream extends DataInputStream implements EntryReader {

	private PatchFileHeader patchHeader;
	private PatchEntry patchEntry;
	private EntryRecord entryRecord;
	private List<DiffBlock> diffEntries;
	private List<EntryItem> mergeEntries;
	
	/**
	 * Number of records returned by readNextEntry so far; capped at fileItemCount.
	 */
	private int entryCount = 0;
	private long totalBytesRead = 0;  // 记录当前读的字节偏移位置
	/**
	 * Bytes of the current entry's data consumed by readEntryData; reset to 0 by readNextEntry.
	 */
	public int entryBytesRead;
	
	public PatchInputStream(InputStream in) {
		super(in);
	}

    /**
     * Method 0 (stored) uses the uncompressed size and any other method the compressed size, taken
     * from the descriptor when flag bit 3 is set and its signature matches, else from the header;
     * the flag test reads this.entryRecord, so the field must already point at the same record.
     */
    public int resolveEntrySize(EntryRecord entryRecord) {
        EntryHeader header = entryRecord.header;
        int size;
        // 1347094280 即 0x504B0708，数据描述符的签名
        if (header.compressionMethod == 0) {
            // 存储的版本
            if ((this.entryRecord.header.flags & 8) == 8
                    && entryRecord.extraField != null && entryRecord.extraField.signature == 1347094280) {
                size = entryRecord.extraField.uncompressedSize;
            } else {
                size = header.uncompressedSize;
            }
        } else {
            // DeFlate的版本
            if ((this.entryRecord.header.flags & 8) == 8
                    && entryRecord.extraField != null && entryRecord.extraField.signature == 1347094280) {
                size = entryRecord.extraField.compressedSize;
            } else {
                size = header.compressedSize;
            }
        }
        return size;
    }

    /**
     * Never reads past the current entry's dataSize and returns -1 once it is reached; e.g.
     * dataSize 100, 90 already read, count 50 asks the stream for only 10.
     */
    public int readEntryData(byte buffer[], int offset, int count) throws IOException {
        int totalCount;
        if (entryRecord == null) {
            throw new IOException("getNextEntryHeader first");
        }
        totalCount = entryRecord.dataSize - entryBytesRead;
        if (totalCount <= 0) {
            return -1;
        }
        totalCount = count > totalCount ? totalCount : count;

        // read may return fewer bytes than requested, or -1 at stream end; only positive counts
        // advance both counters.
        int nread = read(buffer, offset, totalCount);

        if (nread > 0) {
            entryBytesRead += nread;
            totalBytesRead += nread;
        }
        return nread;
    }

    public long getBytesRead() {
        return totalBytesRead;
    }

	/**
	 * Reads diffFileCount records of 13 bytes each: int target offset, byte type, int offset, int
	 * length.
	 */
	public List<DiffBlock> readDiffEntries() throws IOException {
		diffEntries = new ArrayList<>();
		for (int i = 0; i < patchHeader.diffFileCount; ++i) {
			int targetOffset = readInt();
			byte type = readByte();
			int offset = readInt();
			int length = readInt();
			DiffBlock entry = new DiffBlock(targetOffset, offset,
					length, type);
			diffEntries.add(entry);

		}
		return diffEntries;
	}

	/**
	 * Same 13-byte layout and same diffFileCount as readDiffEntries, but builds EntryItem objects
	 * whose last int is the entry size.
	 */
	public List<EntryItem> readMergeEntries() throws IOException {
		mergeEntries = new ArrayList<>();
		for (int i = 0; i < patchHeader.diffFileCount; ++i) {
			int targetOffset = readInt();
			byte type = readByte();
			int offset = readInt();
			int size = readInt();
			EntryItem entry = new EntryItem(targetOffset, offset,
					size, type);
			mergeEntries.add(entry);
		}
		return mergeEntries;
	}

    /**
     * After the header and optional descriptor comes one compression byte, then two ints only for
     * code 2; the offset then grows by getEntrySize.
     */
    public PatchEntry readPatchEntry() throws IOException {
        patchEntry = new PatchEntry();
        patchEntry.header = new EntryHeader();
        patchEntry.header.read(this);
        if ((patchEntry.header.flags & 8) == 8) {
            patchEntry.extraField = new ExtraField();
            patchEntry.extraField.read(this);
        }
        patchEntry.compression = readByte();
        if (patchEntry.compression == 2) {
            patchEntry.dataOffset = readInt();
            patchEntry.dataLength = readInt();
        }

        totalBytesRead += patchEntry.getEntrySize();
        return patchEntry;
    }

	/**
	 * Layout: unsigned short magic, short version, short format, two 32-byte signatures, int
	 * version code, package name (length must be positive), version name (may be empty, not
	 * negative), int item count (must be positive), and for format 64 three more positive ints;
	 * any broken rule throws IOException.
	 */
	public PatchFileHeader readPatchHeader() throws IOException {
		patchHeader = new PatchFileHeader();
		patchHeader.magic = readUnsignedShort();
		patchHeader.headerVersion = readShort();
		patchHeader.patchFormat = readShort();

		// read signature
		byte[] buffer = new byte[32];
		// 读旧签名
		readFully(buffer, 0, 32);
		// Formats 32 and 64 keep signatures in oldSignature and newSignature; every other format
		// puts them in the legacy fields.
		if (patchHeader.patchFormat != 32 && patchHeader.patchFormat != 64) {
			patchHeader.legacyOldSignature = buffer;
		}
		else {
			patchHeader.oldSignature = buffer;
		}
			
		// 读新签名
		buffer = new byte[32];
		readFully(buffer, 0, 32);
		if (patchHeader.patchFormat != 32 && patchHeader.patchFormat != 64) {
			patchHeader.legacyNewSignature = buffer;
		}
		else {
			patchHeader.newSignature = buffer;
		}
			

		patchHeader.localVersionCode = readInt();
		patchHeader.packageNameSize = readShort();
		if (patchHeader.packageNameSize <= 0) {
			throw new IOException("patchFileHeader.packageNameSize = "
					+ patchHeader.packageNameSize);
		}
		buffer = new byte[patchHeader.packageNameSize];
		readFully(buffer, 0, patchHeader.packageNameSize);
		patchHeader.packageName = buffer;

		patchHeader.localVersionNameSize = readShort();
		if (patchHeader.localVersionNameSize > 0) {
			buffer = new byte[patchHeader.localVersionNameSize];
			readFully(buffer, 0, patchHeader.localVersionNameSize);
			patchHeader.localVersionName = buffer;
		} else if (patchHeader.localVersionNameSize < 0) {
			throw new IOException("patchFileHeaderV2.localVersionNameSize = "
					+ patchHeader.localVersionNameSize);
		}

		patchHeader.fileItemCount = readInt();
		if (patchHeader.fileItemCount <= 0) {
			throw new IOException("patchFileHeaderV2.fileItemCount = "
					+ patchHeader.fileItemCount);
		}

		if (patchHeader.patchFormat == 64) {
			patchHeader.newApkSize = readInt();
			if (patchHeader.newApkSize <= 0) {
				throw new IOException("patchFileHeaderV2.newApkSize = "
						+ patchHeader.newApkSize);
			}

			patchHeader.diffFileCount = readInt();
			if (patchHeader.diffFileCount <= 0) {
				throw new IOException("patchFileHeaderV2.diffFileCount = "
						+ patchHeader.diffFileCount);
			}

			patchHeader.oldMergeTotalSize = readInt();
			if (patchHeader.oldMergeTotalSize <= 0) {
				throw new IOException("patchFileHeaderV2.oldMergeTotalSize = "
						+ patchHeader.oldMergeTotalSize);
			}
		}
		// Offset grows by the two name lengths plus a constant 164, the same for every format.
		totalBytesRead += patchHeader.localVersionNameSize + 164
				+ patchHeader.packageNameSize;
		return patchHeader;
	}

	/**
	 * Footer is a single byte, added to the offset by hand because readByte bypasses the counters.
	 */
	public PatchFooter readFooter() throws IOException {
		PatchFooter footer = new PatchFooter();
		footer.marker = readByte();
		totalBytesRead += 1;
		return footer;
	}

	/**
	 * Returns null once fileItemCount records have been read and clears the current record, so
	 * readEntryData and skipEntryData then throw.
	 */
	public EntryRecord readNextEntry() throws IOException {
        if (patchHeader == null) {
            throw new IOException("PatchHeader is null.");
        }
        if (entryCount >= patchHeader.fileItemCount) {
            entryBytesRead = 0;
            entryRecord = null;
            return null;
        }
        entryRecord = new EntryRecord();
        entryRecord.header = new EntryHeader();
        entryBytesRead = 0;
        entryRecord.header.read(this);
        if ((entryRecord.header.flags & 8) == 8) {
            entryRecord.extraField = new ExtraField();
            entryRecord.extraField.read(this);
        }
        entryRecord.compression = readByte();
        // Runs after entryRecord is assigned above, because resolveEntrySize reads the field
        // rather than only its argument.
        entryRecord.dataSize = resolveEntrySize(entryRecord);
        entryCount += 1;
        totalBytesRead += entryRecord.getEntrySize() + 1;
        return entryRecord;
	}

    /**
     * Adds the whole dataSize to the offset and returns the count reported by skip; entryBytesRead
     * is left unchanged.
     */
    public long skipEntryData() throws IOException {
        if (entryRecord == null) {
            throw new IOException("getNextEntryHeader first");
        }
        totalBytesRead += entryRecord.dataSize;
        return skip(entryRecord.dataSize);
    }

    public int getEntryCount() {
        return entryCount;
    }
}
