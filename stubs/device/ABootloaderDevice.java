package device;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Stand-in base for a bootloader device, which is hardware that is not here: each write to its
 * output stream is one request, and the reply it queues for that request is read back from its
 * input stream.
 */
public abstract class ABootloaderDevice {

    private final ArrayDeque<Byte> pending = new ArrayDeque<>();

    /** The host's receive stream: the queued replies, then end of stream while none waits. */
    public final InputStream input = new InputStream() {
        @Override
        public int read() {
            return pending.isEmpty() ? -1 : pending.poll() & 0xFF;
        }
    };

    /** The host's transmit stream: each write is one request. */
    public final OutputStream output = new OutputStream() {
        @Override
        public void write(int b) {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            queue(answer(Arrays.copyOfRange(b, off, off + len), true));
        }
    };

    /**
     * Acts on one request and returns the reply to queue, empty for none.
     */
    protected abstract byte[] answer(byte[] request, boolean uart);

    protected void queue(byte[] reply) {
        for (byte replyByte : reply) {
            pending.add(replyByte);
        }
    }
}
