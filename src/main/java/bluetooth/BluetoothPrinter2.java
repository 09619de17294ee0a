/*
 * Sends raw byte payloads to a Bluetooth device over an RFCOMM socket and reports what happens
 * through a PrintCallback. connect2 creates and connects the socket kept in the shared socket
 * field, and send writes to that socket's output stream. When its flag asks for it, send then
 * tears the connection down through closeStream and disconnect. Failures are logged and passed to
 * the listener as an error code plus the exception message; the listener may be null, in which
 * case failures are only logged.
 */
package bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import listener.PrintCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothPrinter2{

    BluetoothSocket socket;
    PrintCallback listener;

    /**
     * 构造函数
     */
    public BluetoothPrinter2(PrintCallback listener) {
        this.listener = listener;
        socket = null;
    }


    /**
     * Closes one stream and ignores null; a close failure is logged and reported as an
     * output-stream error rather than thrown.
     */
    private void closeStream(OutputStream output) {
        if(output == null)
            return;
        try {
            output.close();
        } catch (IOException e) {
            Log.e("ReceiptApp.print", null, e);
            if(listener != null)
                listener.onError(BluetoothPrinter.ErrorCode.OutputStream, e.getMessage());
        }
    }

    /**
     * 断开蓝牙连接，释放端口
     */
    public void disconnect() {
        if(socket == null)
            return;

        // The output stream, the input stream and the socket each close in their own try block, so
        // one failure does not stop the rest; only a socket close failure reaches the listener.
        try {
            OutputStream outStream = socket.getOutputStream();
            if(outStream != null)
                outStream.close();
        } catch (Exception e) {
            Log.e("ReceiptApp.print", null, e);
        }

        try {
            InputStream inStream = socket.getInputStream();
            if(inStream != null)
                inStream.close();
        } catch (Exception e) {
            Log.e("ReceiptApp.print", null, e);
        }

        try {
            socket.close();
        } catch (IOException e) {
            Log.e("ReceiptApp.print", null, e);
            if(listener != null)
                listener.onError(BluetoothPrinter.ErrorCode.Socket, e.getMessage());
        }
    }

    /**
     * 连接蓝牙目标设备
     *
     * @param device 蓝牙目标设备
     */
    public void connect2(BluetoothDevice device) {
        try {
            socket = device.createRfcommSocketToServiceRecord(BluetoothPrinter.SPP_UUID);
            socket.connect();
        } catch (IOException e) {
            Log.e("ReceiptApp.print", null, e);
            // Closes whatever socket was created before connect failed, then reports the failure
            // as a socket error.
            disconnect();
            if(listener != null){
                listener.onError(BluetoothPrinter.ErrorCode.Socket, e.getMessage());
            }
        }
    }

    /**
     * 打印payload
     *
     * @param payload 待打印内容
     *
     * @return 打印是否成功
     */
    public boolean send(byte[] payload, boolean disconnect) {
        OutputStream stream = null;
        try {
            stream = socket.getOutputStream();
            // Writes the whole array from offset 0; onSent fires only after write returns without
            // throwing.
            stream.write(payload, 0, payload.length);
            if(listener != null)
                listener.onSent();
            return true;
        } catch (IOException e) {
            Log.e("ReceiptApp.print", null, e);
            if(listener != null)
                listener.onError(BluetoothPrinter.ErrorCode.OutputStream, e.getMessage());
            return false;
        } finally {
            // Runs after both the success path and the failure path, so a true flag ends the
            // connection even after a write error; the boolean result is already fixed by then.
            if(disconnect) {
                closeStream(stream);
                disconnect();
            }
        }
    }
}
