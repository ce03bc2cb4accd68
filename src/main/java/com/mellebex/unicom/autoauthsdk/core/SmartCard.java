/*
 * Sends hex command APDUs to a SIM applet through OMAPI and returns the card's answer as a hex
 * status word plus data. init must store a context and bindService must create the SEService
 * before execute can reach the card. After that, execute opens a session on the first reader whose
 * name starts with "SIM", then a logical channel to the last selected AID. The service, session,
 * channel and aid are static and shared by every caller. The synchronized static methods run one
 * at a time against them, and closeService releases the channel, then the session, then the
 * service.
 */
package com.mellebex.unicom.autoauthsdk.core;

import android.content.Context;
import android.se.omapi.Channel;
import android.se.omapi.Reader;
import android.se.omapi.SEService;
import android.se.omapi.Session;
import android.util.Log;

import org.bouncycastle.util.encoders.Hex;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

/**
 * The SIM card through Android's OMAPI. A SELECT by AID opens a logical channel to that applet;
 * every other command goes to the applet selected last, over a channel reopened if closed.
 */
public class SmartCard {

    private static final SmartCard INSTANCE = new SmartCard();

    private static Context context;
    private static SEService seService;
    private static Session session;
    private static Channel channel;
    private static byte[] aid;

    /**
     * A card response as hex: sw is the status word (null when the card could not be reached),
     * rapdu the data before it.
     */
    public static class Result {
        public final String sw;
        public final String rapdu;

        Result(String sw, String rapdu) {
            this.sw = sw;
            this.rapdu = rapdu;
        }
    }

    public static SmartCard getInstance() {
        return INSTANCE;
    }

    public void init(Context ctx) {
        context = ctx;
    }

    public void bindService(final IBindServiceCallback callback) {
        if (seService != null && seService.isConnected()) {
            callback.bindServiceResult(true);
            return;
        }
        // Runnable::run runs the connection listener on the binder thread that reports it, so the
        // callback fires there once the service connects. An already connected service answers at
        // once instead.
        seService = new SEService(context, Runnable::run, () -> callback.bindServiceResult(true));
    }

    /**
     * Any failure is logged and returned as sw null with empty data, including a null service
     * before bindService. For example, the answer bytes 6F 10 90 00 give rapdu "6F10" and sw
     * "9000".
     */
    public static synchronized Result execute(String cAPDU) {
        byte[] cmd = Hex.decode(cAPDU);
        try {
            byte[] res;
            // A SELECT by name has INS A4, P1 04, and its length byte at index 4. It needs more
            // than the five header bytes to carry an AID. For example,
            // "00A4040008A000000003000000" gives a length of 8 and an AID of bytes 5 to 12.
            if (cmd.length > 5 && cmd[1] == (byte) 0xA4 && cmd[2] == 0x04) {
                // OMAPI selects an applet by opening a channel to its AID
                closeChannel();
                // The & 0xFF reads the length byte as unsigned, so lengths from 128 to 255 stay
                // positive.
                aid = Arrays.copyOfRange(cmd, 5, 5 + (cmd[4] & 0xFF));
                res = openChannel().getSelectResponse();
            } else {
                // Other commands reuse the open channel; after closeChannel they reopen one to the
                // same aid.
                res = (channel != null ? channel : openChannel()).transmit(cmd);
            }
            String hex = Hex.toHexString(res).toUpperCase(Locale.ROOT);
            // The last four hex digits are the two-byte status word. An answer shorter than two
            // bytes makes substring throw, which ends in the catch.
            return new Result(hex.substring(hex.length() - 4), hex.substring(0, hex.length() - 4));
        } catch (Exception e) {
            Log.e("SmartCard", "execute " + cAPDU + " failed", e);
            return new Result(null, "");
        }
    }

    private static Channel openChannel() throws IOException {
        // Kept in the static field so later non-SELECT commands transmit on it.
        channel = openSession().openLogicalChannel(aid);
        if (channel == null) throw new IOException("applet not found");
        return channel;
    }

    private static Session openSession() throws IOException {
        // An open session is reused; once it is closed, the readers are searched again and the
        // first "SIM" match wins.
        if (session == null || session.isClosed()) {
            session = null;
            for (Reader reader : seService.getReaders()) {
                if (reader.getName().startsWith("SIM")) {
                    session = reader.openSession();
                    break;
                }
            }
            if (session == null) throw new IOException("no SIM reader");
        }
        return session;
    }

    public static synchronized void closeChannel() {
        if (channel != null) {
            channel.close();
            channel = null;
        }
    }

    /**
     * Once the service is shut down and set to null, bindService has to run again before execute
     * can reach the card.
     */
    public static synchronized void closeService() {
        closeChannel();
        if (session != null) {
            session.close();
            session = null;
        }
        if (seService != null) {
            seService.shutdown();
            seService = null;
        }
    }
}
