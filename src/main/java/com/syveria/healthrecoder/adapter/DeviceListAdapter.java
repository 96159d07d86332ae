/*
 * Binds a list of BLE devices to rows, each with name, MAC, a connected icon and a
 * connect/disconnect button. When the list is empty, a single placeholder row of a second view
 * type is shown, and that row is disabled. A button tap goes to handleConnect, which reads and
 * drives the BleManager singleton to connect, disconnect or do nothing. Callers surround a
 * connection attempt with showConnecting and refreshState: a full-screen, non-cancelable dialog is
 * shown, then dismissed, and the rows are redrawn with their new state. The device list is held by
 * reference, so changes made by the caller appear after refresh().
 */
package com.syveria.healthrecoder.adapter;

import android.app.AlertDialog;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syveria.healthrecoder.R;
import com.syveria.healthrecoder.bluetooth.BleManager;
import com.syveria.healthrecoder.entity.MyLeDevice;

import java.util.ArrayList;
import java.util.Random;

public class DeviceListAdapter extends BaseAdapter {
    private static final String TAG = "c";
    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Reassigned on every getView call. Click listeners capture the device and position, not this
     * field, so later binds do not change earlier rows' actions.
     */
    private DeviceViewHolder holder = null;
    /**
     * Never null after construction or setDevices, because a null argument becomes an empty list.
     */
    private ArrayList<MyLeDevice> devices = null;
    /**
     * Holds the dialog created by showDialog. It is set back to null only when dismissDialog
     * closes a dialog that is still showing.
     */
    private AlertDialog dialog = null;

    public DeviceListAdapter(Context context, ArrayList<MyLeDevice> devices) {
        this.context = context;
        if (devices != null)
            this.devices = devices;
        else
            this.devices = new ArrayList<MyLeDevice>();
        this.inflater = LayoutInflater.from(context);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /** Shows the connecting dialog while a connection is being made. */
    public void showConnecting() {
        showDialog();
    }

    /** Closes the connecting dialog and redraws the rows with their new state. */
    public void refreshState() {
        dismissDialog();
        refresh();
    }

    /**
     * Only swaps the reference and does not notify the list, so call refresh() afterwards to
     * redraw.
     */
    public void setDevices(ArrayList<MyLeDevice> devices) {
        if (devices != null)
            this.devices = devices;
        else
            this.devices = new ArrayList<MyLeDevice>();
    }

    // disconnect
    private void resetGatt(BluetoothGatt gatt) {
        // The disconnect itself is left to BleManager's delayed disconnect.
        BleManager.INSTANCE.disconnectDelayed();
    }

    /**
     * Chooses between disconnecting and connecting from the tapped row's state and from
     * BleManager's current device. Rows are matched against the current device by address; the
     * second branch compares the uppercased address with getMAC(). So tapping a row whose address
     * is "aa:bb" while getMAC() returns "AA:BB" counts as the same device.
     */
    private void handleConnect(MyLeDevice device, int position) {
        MyLeDevice currentDevice = BleManager.INSTANCE.getCurrentDevice();
        Log.i("--->", device.getDevice().getAddress() + "-->" + position + " " + (currentDevice != null ? currentDevice.getConnectState() : "currentdevice = null"));
        // The tapped row is connected, so it is disconnected only if it is the current device,
        // with auto reconnect switched on first.
        if (device.getConnectState()) {
            //点击正在连接中的设备，进行断开
            if (device.getDevice().getAddress().equals(currentDevice.getDevice().getAddress())) {
                Log.i("--->", currentDevice.toString());
                BleManager.INSTANCE.setAutoReconnect(true);
                resetGatt(currentDevice.getGatt());
            }
        } else {
            // A connection starts only when the current device is not connected and Bluetooth is
            // enabled.
            if (!currentDevice.getConnectState() && BleManager.INSTANCE.isBluetoothEnabled()) {
                String deviceAddress = device.getDevice().getAddress().toUpperCase();
                Log.e(TAG, deviceAddress + "--" + currentDevice.getMAC() + "--" + currentDevice.getConnectState() + "--" + BleManager.INSTANCE.isAutoReconnect());
                //需要判断自动连接的状态
                if (!currentDevice.getMAC().equals(deviceAddress) && !currentDevice.getConnectState() && BleManager.INSTANCE.isAutoReconnect()) {
                    Random random = new Random();
                    BleManager.INSTANCE.setRandom(random.nextInt(100000));
                }

                // Connects the entry at position. getView passes the same position the device argument
                // came from.
                BleManager.INSTANCE.connect(devices.get(position));
            } else {
                // Current device still connected, or Bluetooth off: the tap only logs.
                Log.i(TAG, "2::no need to connect device");
            }
        }
    }

    private ArrayList<MyLeDevice> getDevices() {
        return devices;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Returning false makes ListView ask isEnabled for each row instead of treating every row as
     * clickable.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Only device rows (type 0) are enabled, so the empty-list placeholder cannot be clicked
        // or selected.
        return getItemViewType(position) == 0;
    }

    /**
     * 获得当前对话框
     *
     * @return
     */
    public AlertDialog getDialog() {
        return dialog;
    }

    /**
     * Returns true only when it actually closed a showing dialog, and false when there was none or
     * it was already hidden.
     */
    public boolean dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            return true;
        }
        return false;
    }

    public void showDialog() {
        try {
            // Returning early keeps repeated calls from stacking several dialogs.
            if (dialog != null && dialog.isShowing())
                return;
            dialog = new AlertDialog.Builder(context).create();
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            // The content view is set only after show(), because AlertDialog installs its own
            // layout when first shown and would replace one set earlier. The MATCH_PARENT layout
            // makes the dialog fill the screen. Any exception is printed and swallowed.
            dialog.show();
            View view = LayoutInflater.from(context).inflate(R.layout.loading_connecting, null);
            Window window = dialog.getWindow();
            window.setContentView(view);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        // The empty case reports one row for the placeholder: 0 devices give count 1, while 3
        // devices give 3.
        if (devices.isEmpty())
            return 1;
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        // For the placeholder, the item is the string resource id (an Integer), not a MyLeDevice.
        if (devices.isEmpty())
            return R.string.scanner_empty_remind;
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 only for position 0 while the list is empty, and type 0 for every device row.
        return (position == 0 && devices.isEmpty()) ? 1 : 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        try {
            // 类型为空列表
            if (getItemViewType(position) == 1) {
                // The placeholder's holder holds no views; it is stored only so a recycled
                // placeholder view still has a tag.
                if (convertView != null) {
                    holder = (DeviceViewHolder) convertView.getTag();
                } else {
                    holder = new DeviceViewHolder();
                    convertView = inflater.inflate(R.layout.device_list_empty, null);
                    convertView.setTag(holder);
                }
            }
            // 类型为设备列表
            else {
                if (convertView == null) {
                    holder = new DeviceViewHolder();
                    convertView = inflater.inflate(R.layout.device_list_item, null);
                    holder.nameText = (TextView) convertView.findViewById(R.id.tv_connect_name);
                    holder.macText = (TextView) convertView.findViewById(R.id.tv_connect_mac);
                    holder.stateIcon = (ImageView) convertView.findViewById(R.id.iv_connect_state);
                    holder.connectButton = (Button) convertView.findViewById(R.id.btn_connect_disconnect);
                    convertView.setTag(holder);
                } else {
                    holder = (DeviceViewHolder) convertView.getTag();
                }
                // When the entry is null, the texts keep whatever the recycled row showed, and the
                // button tap does nothing.
                final MyLeDevice device = getDevices().get(position);
                if (device != null) {
                    holder.nameText.setText(device.getDeviceName());
                    holder.macText.setText(device.getMAC());
                    if (device.getConnectState()) {
                        holder.stateIcon.setVisibility(View.VISIBLE);
                        holder.connectButton.setText(R.string.disconnect);
                        holder.connectButton.setBackgroundColor(getContext().getResources().getColor(R.color.disconnect));
                    } else {
                        holder.stateIcon.setVisibility(View.GONE);
                        holder.connectButton.setText(R.string.connect);
                        holder.connectButton.setBackgroundColor(getContext().getResources().getColor(R.color.connect));
                    }
                }
                // 连接按钮关联代码
                holder.connectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (device != null) {
                            handleConnect(device, position);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // On any exception, the view is returned as far as it was bound, and may be null.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the findViewById lookups once per inflated device row.
     */
    private static class DeviceViewHolder {
        TextView nameText, macText;
        ImageView stateIcon;
        Button connectButton;
    }

}
