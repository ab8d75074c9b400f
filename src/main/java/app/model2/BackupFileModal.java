/*
 * Immutable record of one backup attempt: the source file path, the backup file path and an
 * integer outcome code. Both paths may be null, and equals and hashCode treat two null paths as
 * equal and give a null path hash 0. Only the source path and the code have getters; the backup
 * path is seen only through equals, hashCode and toString.
 */
package app.model2;

import kotlin.jvm.internal.Intrinsics;

public final class BackupFileModal {
    private String srcFilePath;
    private String backupFilePath;
    private int outputCode;

    public BackupFileModal(String srcFilePath, String backupFilePath, int outputCode) {
        this.srcFilePath = srcFilePath;
        this.backupFilePath = backupFilePath;
        this.outputCode = outputCode;
    }

    public final int getOutputCode() {
        return this.outputCode;
    }

    public final String getSrcFilePath() {
        return this.srcFilePath;
    }

    @Override
    public boolean equals( Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupFileModal)) {
            return false;
        }
        BackupFileModal backupFileModal = (BackupFileModal) obj;
        if (!Intrinsics.areEqual(this.srcFilePath, backupFileModal.srcFilePath)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.backupFilePath, backupFileModal.backupFilePath)) {
            return false;
        }
        if (this.outputCode != backupFileModal.outputCode) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String srcPath = this.srcFilePath;
        int backupHash = 0;
        // Example: with both paths null and outputCode 2, srcHash and backupHash stay 0 and the
        // result is (0 + 0) * 31 + 2 = 2.
        int srcHash = (srcPath == null ? 0 : srcPath.hashCode()) * 31;
        String backupPath = this.backupFilePath;
        if (backupPath != null) {
            backupHash = backupPath.hashCode();
        }
        return ((srcHash + backupHash) * 31) + this.outputCode;
    }

    @Override
    public String toString() {
        return "BackupFileModal(srcFilePath=" + this.srcFilePath + ", backupFilePath=" + this.backupFilePath + ", outputCode=" + this.outputCode + ")";
    }
}
