/*
 * Part of the PlayPad stand-in (see PlayPad): a remote device that is a pad takes the pad's name
 * and bond state, and bonding or unbonding moves it.
 */
package standin;

import android.bluetooth.BluetoothDevice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class PadBluetoothDevice extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    private PlayPad pad() {
        return PlayPad.find(device.getAddress());
    }

    @Implementation
    protected String getName() {
        return pad() != null ? pad().name : super.getName();
    }

    @Implementation
    protected int getBondState() {
        if (pad() == null) {
            return super.getBondState();
        }
        return pad().bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE;
    }

    @Implementation
    protected boolean createBond() {
        if (pad() == null) {
            return super.createBond();
        }
        // Bonding completes at once and sends no bond-state broadcast, unlike Android, where
        // createBond only starts an asynchronous bonding.
        pad().bonded = true;
        return true;
    }

    @Implementation
    protected boolean removeBond() {
        if (pad() == null) {
            return super.removeBond();
        }
        pad().silence();
        pad().bonded = false;
        return true;
    }
}
