/*
 * Reports controller hot-plug events to a listener through the platform InputManager.
 * Factory.getInputManager builds a PlatformInputManager that holds the context's input service.
 * registerInputDeviceListener wraps the caller's listener in a platform listener. That wrapper
 * forwards each added, changed and removed device id unchanged, on the thread of the given
 * Handler.
 */
package com.norlavex.manager.input;

import android.content.Context;
import android.hardware.input.InputManager;
import android.os.Handler;
import android.view.MotionEvent;

/**
 * Reports game controllers being added, changed or removed. Factory.getInputManager returns the
 * version backed by the platform's InputManager.
 */
public interface InputManagerCompat {

    /**
     * The handler chooses the thread the callbacks run on. The platform version hands it straight
     * to InputManager.
     */
    void registerInputDeviceListener(InputDeviceListener listener, Handler handler);

    /**
     * Lets the manager see motion events; the platform InputManager tracks devices itself, so the
     * platform version needs nothing from them.
     */
    void onGenericMotionEvent(MotionEvent event);

    interface InputDeviceListener {

        void onInputDeviceAdded(int deviceId);

        void onInputDeviceChanged(int deviceId);

        void onInputDeviceRemoved(int deviceId);
    }

    class Factory {

        public static InputManagerCompat getInputManager(Context context) {
            return new PlatformInputManager(context);
        }
    }

    class PlatformInputManager implements InputManagerCompat {

        private final InputManager mInputManager;

        PlatformInputManager(Context context) {
            // The service is looked up once here and reused for every later registration.
            mInputManager = (InputManager) context.getSystemService(Context.INPUT_SERVICE);
        }

        @Override
        public void registerInputDeviceListener(final InputDeviceListener listener, Handler handler) {
            // Each call registers a fresh wrapper object. If the same listener is registered
            // twice, it receives every event twice.
            mInputManager.registerInputDeviceListener(new InputManager.InputDeviceListener() {
                @Override
                public void onInputDeviceAdded(int deviceId) {
                    listener.onInputDeviceAdded(deviceId);
                }

                @Override
                public void onInputDeviceChanged(int deviceId) {
                    listener.onInputDeviceChanged(deviceId);
                }

                @Override
                public void onInputDeviceRemoved(int deviceId) {
                    listener.onInputDeviceRemoved(deviceId);
                }
            }, handler);
        }

        @Override
        public void onGenericMotionEvent(MotionEvent event) {
        }
    }
}
