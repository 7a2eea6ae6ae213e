/*
 * Holds one patch entry's zip local header, an optional data descriptor and a compression code,
 * and computes how many bytes the entry occupies in the patch stream.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.zip.EntryHeader;
import com.tencent.yybsdk.apkpatch.zip.ExtraField;

public class PatchEntry {
    public EntryHeader header;
    public ExtraField extraField;
    public byte compression;
    public int dataOffset;
    public int dataLength;

    /**
     * Counts 30 fixed header bytes plus name and extra lengths, plus 16 when flag bit 3 is set,
     * plus compressed data for code 1; e.g. name 10, extra 0, flag clear, code 1, compressedSize
     * 500 gives 540.
     */
    public int getEntrySize() {
        int size = 0;
        if ((header.flags & 8) == 8) {
            // 按照zip文件格式规范，将descripter记录也加到entry大小中
            size += header.fileNameLength + 30
                    + header.extraFieldLength + 16;
            if (compression == 1) {
                // 添加压缩数据的大小
                size += extraField.compressedSize;
            }
        } else {
            size += header.fileNameLength + 30
                    + header.extraFieldLength;
            if (compression == 1) {
                // 添加压缩数据的大小
                size += header.compressedSize;
            }
        }
        // Code 2 entries carry two ints instead of data; codes other than 1 add no compressed
        // bytes.
        if (compression == 2) {
            // 依次添加dataOffset和dataLength大小
            size += 8;
        }
        if (compression == 3) {
            size += 1;
        }

        return size;
    }
}
