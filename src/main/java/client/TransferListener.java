package client;

/**
 * Listener of a ServerClient transfer: its size when it starts, then the bytes done so far.
 */
public class TransferListener {
    public void onStart(int totalBytes) {
    }

    public void onProgress(int bytesDone, int totalBytes) {
    }

    public void onBytes(int chunkBytes) {
    }
}
