/*
 * Shared mutable state for one patch run: the current zip and patch entries, the patch input and
 * APK output streams, the merge and diff entry lists, and the executor and IO listener used by
 * deflate tasks. Every field is public and set by callers; cache starts null and outputOpened
 * false.
 */
package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.cache.ByteCache;
import com.tencent.yybsdk.apkpatch.bsdiff.BsdiffPatcher;
import com.tencent.yybsdk.apkpatch.task.IoPool;
import com.tencent.yybsdk.apkpatch.task.TaskExecutor;
import com.tencent.yybsdk.apkpatch.zip.EntryInfo;

import java.io.InputStream;
import java.util.List;

public class PatchContext {
    public EntryInfo entryInfo;
    public ApkOutputStream apkOutput;
    public PatchFileHeader patchHeader;
    public PatchInputStream patchStream;
    public PatchFooter footer;
    public PatchEntry	patchEntry;
    public EntryRecord	entry;
    public InputStream input;
    public ByteCache cache = null;
    public boolean		outputOpened = false;
    public List<EntryItem> mergeEntries;
    public List<DiffBlock> diffEntries;
    public TaskExecutor executor;
    public IoPool listener;
    public BsdiffPatcher	diffPatcher;
}
