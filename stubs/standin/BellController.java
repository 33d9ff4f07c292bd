package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TreeMap;

/**
 * Stand-in for the school bell controller (a device), on the two ends of a serial link: it reads
 * the app's commands, each ended by CR or LF, and answers each with one reply ended by one CR. It
 * keeps its clock and its 25 schedule slots in memory.
 */
public final class BellController implements Runnable {

    private final InputStream fromApp;
    private final OutputStream toApp;
    private final String serial;
    private volatile String voltage;
    private final Calendar clock = Calendar.getInstance();
    private final TreeMap<String, String> slots = new TreeMap<>();

    /** serial is sent after '>' as the answer to ?SN; voltage, such as "12.6", to ?V. */
    public BellController(InputStream fromApp, OutputStream toApp, String serial, String voltage) {
        this.fromApp = fromApp;
        this.toApp = toApp;
        this.serial = serial;
        this.voltage = voltage;
    }

    public Thread start() {
        Thread thread = new Thread(this, "bell-controller");
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    @Override
    public void run() {
        StringBuilder command = new StringBuilder();
        try {
            int b;
            while ((b = fromApp.read()) != -1) {
                if (b != '\r' && b != '\n') {
                    command.append((char) b);
                } else if (command.length() > 0) {
                    toApp.write((answer(command.toString()) + "\r").getBytes(StandardCharsets.US_ASCII));
                    toApp.flush();
                    command.setLength(0);
                }
            }
        } catch (IOException e) {
            // the link is closed
        }
    }

    /** Answers one command, as it would over the link. */
    public synchronized String answer(String command) {
        if (command.equals("?SN")) {
            return ">" + serial;
        } else if (command.equals("?T")) {
            return ">" + new SimpleDateFormat("ddMMyy,HHmmss", Locale.US).format(clock.getTime());
        } else if (command.equals("?V")) {
            return ">" + voltage + "V";
        } else if (command.startsWith("#T") && command.length() == 14) {
            // hour, minute, day, month (January is 01) and year, as ?T gives them
            int hour = Integer.parseInt(command.substring(2, 4));
            int minute = Integer.parseInt(command.substring(4, 6));
            int day = Integer.parseInt(command.substring(6, 8));
            int month = Integer.parseInt(command.substring(8, 10));
            int year = Integer.parseInt(command.substring(10, 14));
            clock.set(year, month - 1, day, hour, minute, 0);
            return ">OK";
        } else if (command.equals("$SN")) {
            return String.format(Locale.US, ">SN%02d", slots.size());
        } else if (command.startsWith("$SR") && command.length() == 5) {
            String slot = command.substring(3, 5);
            return slots.containsKey(slot) ? ">SR" + slot + slots.get(slot) : ">SR" + slot + "EMPTY";
        } else if (command.startsWith("$SC") && command.length() > 5) {
            String slot = command.substring(3, 5);
            slots.put(slot, command.substring(5));
            return ">SC" + slot + "S";
        } else if (command.startsWith("$SD") && command.length() == 5) {
            String slot = command.substring(3, 5);
            slots.remove(slot);
            return ">SD" + slot;
        }
        return ">ERR";
    }

    /** The battery runs down, or is charged. */
    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    /** What the controller holds in a slot ("01" to "25"), or null. */
    public synchronized String slot(String slot) {
        return slots.get(slot);
    }
}
