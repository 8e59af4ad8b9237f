/*
 * Runs shell commands through sh and gathers their text output. The static exec starts a fresh sh
 * for each call and writes the command to its stdin, then closes it so sh exits after that one
 * line. Two reader threads drain stdout and stderr at once, and after waitFor and both joins exec
 * returns stderr followed by stdout. RootShellProcess instead keeps one sh alive and frames each
 * command with echo lines so it can tell where an answer ends. Static counters tally screencap and
 * other commands for logging only.
 */
package com.zenvania.shellserver.utils;

import android.text.TextUtils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShellUtils {

    private static final String TAG = "ShellUtils";

    /**
     * 统计 screencap 调用次数
     */
    static int sScreencapCount = 0;
    /**
     * Counts non-empty commands without "screencap"; like sScreencapCount it is only logged and
     * grows across all calls.
     */
    static int sNormalCmdCount = 0;

    @Deprecated
    public static class RootShellProcess {

        /**
         * Echoed after each command so exec can read up to this line and leave no output behind
         * for the next command.
         */
        private static final String END_MARK = "__end_of_command__";

        private Process mProcess;

        private DataOutputStream dos;

        private DataInputStream dis;

        private DataInputStream errDis;

        /**
         * If starting sh fails, every field stays null: exec then returns null and destroy does
         * nothing.
         */
        public RootShellProcess() {
            try {
                mProcess = Runtime.getRuntime().exec("sh");
                dos = new DataOutputStream(mProcess.getOutputStream());
                dis = new DataInputStream(mProcess.getInputStream());
                errDis = new DataInputStream(mProcess.getErrorStream());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Sets mProcess to null so a second call is a no-op; the stream fields keep their closed
         * objects, so a later exec hits an IOException and returns null.
         */
        public synchronized void destroy() {
            if (mProcess != null) {
                if (dos != null) {
                    try {
                        dos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (dis != null) {
                    try {
                        dis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (errDis != null) {
                    try {
                        errDis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                mProcess.destroy();
                mProcess = null;
            }
        }

        /**
         * This returns the first stdout line. That line is the exit status only if the command
         * prints nothing to stdout. The rest of the command's answer, up to END_MARK, is read and
         * dropped, so the next command starts clean. It returns null if sh failed to start or the
         * write failed.
         */
        public synchronized String exec(String command) {
            try {
                if (dos != null) {
                    LogTool.i(TAG, "before write cmd");
                    // For "ls" this writes "ls\necho $?\necho __end_of_command__\n", so sh prints
                    // the command's output, then its exit status, then the marker.
                    dos.writeBytes(command + "\necho $?\necho " + END_MARK + "\n");
                    dos.flush();
                    String first = dis.readLine();
                    String line = first;
                    // Stops on the marker or at end of stream; stderr is never read here.
                    while (line != null && !line.equals(END_MARK)) {
                        line = dis.readLine();
                    }
                    return first;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        public synchronized Process getProcess() {
            return mProcess;
        }

    }

    public static String exec(String cmd) {
        String ret;
        // Null or empty input returns "" without touching the counters or starting a process.
        if (TextUtils.isEmpty(cmd)) {
            ret = "";
        } else {
            if (cmd.contains("screencap")) {
                ++sScreencapCount;
            } else {
                ++sNormalCmdCount;
            }
            LogTool.i(TAG, "cmd = %s, sScreencapCount=%d, sNormalCmdCount=%d", cmd
                    , sScreencapCount, sNormalCmdCount);

            Process process = null;
            InputStreamReader inputStreamReader = null;
            InputStreamReader errorStreamReader = null;
            OutputStream outputStream = null;
            try {
                LogTool.i(TAG, "before create process");
                process = getProcessByProcessBuilder();
                if (process == null) {
                    // Caught below with both readers still null, so the call returns "".
                    throw new IOException("sh can't be started");
                }
                outputStream = process.getOutputStream();
                InputStream inputStream = process.getInputStream();
                InputStream errorStream = process.getErrorStream();
                outputStream.write(cmd.getBytes());
                outputStream.write('\n');
                outputStream.flush();
                // Closing stdin gives sh end of input after the one command line, so it exits and
                // waitFor can return.
                outputStream.close();
                inputStreamReader = new InputStreamReader(inputStream);
                errorStreamReader = new InputStreamReader(errorStream);
                // Both pipes are drained at the same time, so a child writing a lot to one stream
                // is not stalled on a full pipe while the other is read.
                inputStreamReader.start();
                errorStreamReader.start();
                int exitVal = process.waitFor();
                LogTool.i(TAG, "Exit Value is %d", exitVal);
                // Joining makes each reader's buffer complete and visible to this thread before
                // readAll.
                inputStreamReader.join();
                errorStreamReader.join();
            } catch (IOException e) {
                LogTool.i(TAG, e);
            } catch (InterruptedException e) {
                LogTool.i(TAG, e);
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStreamReader != null) {
                    inputStreamReader.close();
                }
                if (errorStreamReader != null) {
                    errorStreamReader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            }
            // The readers are null only when sh failed to start or an IOException came before they
            // were made.
            if (inputStreamReader == null || errorStreamReader == null) {
                ret = "";
            } else {
                String outputContent = inputStreamReader.readAll();
                String errContent = errorStreamReader.readAll();
                // stderr comes first; for getprop with no errors the result is the value with its
                // line ending, e.g. "arm64-v8a\n".
                ret = errContent + outputContent;
            }
        }
        return ret;
    }

    /**
     * Thread that copies one stream into a StringBuilder until the stream ends; readAll gives the
     * full text only after join.
     */
    static class InputStreamReader extends Thread {

        private InputStream mInputStream;

        private StringBuilder mContent;

        public InputStreamReader(InputStream inputStream) {
            mInputStream = inputStream;
            mContent = new StringBuilder();
        }

        public void close() {
            if (mInputStream != null) {
                try {
                    mInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public String readAll() {
            return mContent.toString();
        }

        @Override
        public void run() {
            byte[] data = new byte[256];
            int len;
            try {
                // Reads 256-byte chunks, each decoded with the default charset, until read returns
                // -1; an IOException ends the loop and keeps what was read.
                while ((len = mInputStream.read(data)) > 0) {
                    mContent.append(new String(data, 0, len));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Starts a plain "sh" with ProcessBuilder defaults, so stderr stays a separate stream; any
     * startup exception is logged and null returned, which exec turns into an IOException.
     */
    public static Process getProcessByProcessBuilder() {
        Process process = null;
        try {
            String[] cmd = new String[]{"sh"};
            ProcessBuilder probuilder = new ProcessBuilder(cmd);
            LogTool.i(TAG, "before probuilder.start()");
            process = probuilder.start();
        } catch (Exception e) {
            LogTool.i(TAG, e);
        }
        if (process == null) {
            LogTool.i(TAG, "process is null, sth wrong!!!!!");
        }
        return process;
    }

}
