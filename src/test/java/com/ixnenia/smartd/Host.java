/*
 * Drives the app's services under Robolectric the way Android would. bindBluetoothLeService
 * registers a freshly created BluetoothLeService as the binder for bind requests to that
 * component. command builds the DeviceControlService intent. run feeds that intent to
 * onHandleIntent on its own thread while the calling thread keeps the main looper turning. run
 * calls bindBluetoothLeService itself, so every run gets a new BluetoothLeService.
 */
package com.ixnenia.smartd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.evvirio.ble.BluetoothLeService;
import com.evvirio.ble.DeviceControlService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

/** What Android does for the app's services and Robolectric leaves to the test: binding and running them. */
public final class Host {
    private Host() {
    }

    /** Creates BluetoothLeService and hands it to whoever binds it. */
    public static BluetoothLeService bindBluetoothLeService() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.buildService(BluetoothLeService.class).create().get();
        // Any later bindService for this component receives this service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return service;
    }

    public static Intent command(String action, String address) {
        return new Intent(RuntimeEnvironment.getApplication(), DeviceControlService.class).setAction(action)
                .putExtra("com.evvirio.ble.EXTRA_DEVICE_ADDRESS", address);
    }

    /**
     * Runs one DeviceControlService intent as Android does: onHandleIntent on a worker thread while
     * the main thread delivers the broadcasts. advanceMs moves the clock on each round, for timeouts.
     */
    public static void run(Intent intent, long advanceMs) throws Exception {
        bindBluetoothLeService();
        IntentServiceController<DeviceControlService> controller = Robolectric.buildIntentService(DeviceControlService.class, intent).create();
        ShadowLooper.idleMainLooper();
        // onHandleIntent is protected, so it is reached by reflection and made accessible.
        Method handle = DeviceControlService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                handle.invoke(controller.get(), intent);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        worker.start();
        // The loop ends when the worker finishes or after 30 seconds of real time. Each round runs
        // due main-thread work and advances the looper clock by advanceMs, so with advanceMs 1000
        // a five-second timeout passes after about five rounds.
        long end = System.currentTimeMillis() + 30000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(advanceMs, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        worker.join(1000);
        controller.destroy();
        ShadowLooper.idleMainLooper();
    }
}
