package runnables;

import java.io.File;

import app.stub.StubDownloadThread;

/**
 * Runnable posted to the main handler; kind selects the work. Kind 8 installs the downloaded file.
 */
public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final StubDownloadThread owner;

    public DispatchRunnable(int kind, StubDownloadThread owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 8:
                StubDownloadThread task = this.owner;
                task.installStubApk((File) task.paths.file);
                return;
            default:
                return;
        }
    }
}
