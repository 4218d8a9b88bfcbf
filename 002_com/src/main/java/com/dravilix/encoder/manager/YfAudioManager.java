package com.dravilix.encoder.manager;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dravilix.encoder.utils.AppRTCUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * <code>AudioManager</code> manages the audio mode, focus and output device routing.
 */
public class YfAudioManager {
    private static final String TAG = "Yf_AudioManager";
    private static final String SPEAKERPHONE_AUTO = "auto";
    private static final String SPEAKERPHONE_TRUE = "true";
    private static final String SPEAKERPHONE_FALSE = "false";
    private static final String SPEAKER_PHONE_DEFAULT = SPEAKERPHONE_AUTO;
    private static final String SPEAKER_PHONE_KEY = "speakerphone_preference";
    /**
     * AudioDevice is the names of possible audio devices that we currently
     * support.
     */
    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, BLUETOOTH_HEADSET_SCO, BLUETOOTH_HEADSET_A2DP
    }
    private boolean initialized = false;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsBTScoOn = false;
    private boolean savedIsBTA2DPOn = false;
    private boolean savedIsMicrophoneMute = false;
    // BroadcastReceiver used to detect plugging a wired headset.
    private BroadcastReceiver wiredHeadsetReceiver;
    private BroadcastReceiver bluetoothReceiver;
    // Contains the currently selected audio device.
    private AudioDevice selectedAudioDevice;
    // Contains a list of available audio devices. A Set collection is used to
    // avoid duplicate elements.
    private final Set<AudioDevice> audioDevices = new HashSet<AudioDevice>();
    private final Context apprtcContext;
    private final Runnable onStateChangeListener;
    private AudioManager audioManager;
    // Default audio device; always the speaker phone.
    private final AudioDevice defaultAudioDevice;
    // Contains speakerphone setting: auto, true or false
    private final String useSpeakerphone;

    private void onProximitySensorChangedState()
    {}
    /**
     * The speakerphone preference is read once here, so later preference changes are not seen by
     * this instance.
     */
    private YfAudioManager(Context context, Runnable deviceStateChangeListener) {
        // Store application context and listener.
        apprtcContext = context;
        onStateChangeListener = deviceStateChangeListener;
        audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        // Store speakerphone user preference.
        useSpeakerphone = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(SPEAKER_PHONE_KEY, SPEAKERPHONE_AUTO);
        // Set default device.
        defaultAudioDevice = AudioDevice.SPEAKER_PHONE;

        AppRTCUtils.logDeviceInfo(TAG);
    }

    /**
     * Construction.
     */
    static YfAudioManager create(Context context, Runnable deviceStateChangeListener) {
        return new YfAudioManager(context, deviceStateChangeListener);
    }

    /**
     * Returns -1 until init() has completed, even though the system mode is readable earlier.
     */
    public int getAudioMode() {
        int ret = -1;
        if(initialized && audioManager != null) {
            ret = audioManager.getMode();
        }
        return ret;
    }

    /**
     * Notifies the AudioManager how to play back audio. It saves current audio
     * states of the audio manager and modifies the states to best match the
     * requested audio mode.
     */
    @TargetApi(17)
    public void init(int streamType) {
        // This logging runs before the initialized check, so it happens on repeated init() calls
        // too.
        String bestSampleRateString = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        Log.d(TAG, "init:" + streamType + ",current mode:" + getAudioMode() + ",best sample rate:" + bestSampleRateString);
        // A second init() must not overwrite the saved state, or close() would restore the
        // already-modified state.
        if (initialized) {
            return;
        }
        // Store current audio state so we can restore it when close() is called
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        savedIsMicrophoneMute = audioManager.isMicrophoneMute();
        savedIsBTA2DPOn = audioManager.isBluetoothA2dpOn();
        savedIsBTScoOn = audioManager.isBluetoothScoOn();
        // Request audio focus before changing actual audio mode.
        audioManager.requestAudioFocus(null, streamType == AudioManager.MODE_IN_COMMUNICATION ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(streamType);
        // Always disable microphone mute.
        setMicrophoneMute(false);
        // The device set and routing are filled before the receiver is registered.
        // ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current plug
        // state at once.
        updateAudioDeviceState(hasWiredHeadset(), hasBluetoothA2DP(), hasBluetoothSco());
        registerForWiredHeadsetIntentBroadcast();

        initialized = true;
    }

    /**
     * Restores the audio state to the global state it had before init() was
     * called.
     */
    public void close() {
        Log.d(TAG, "close");
        // close() without a matching init() does nothing, which keeps the saved values from being
        // applied twice.
        if (!initialized) {
            return;
        }
        // The receiver is removed first so a plug event cannot reroute audio while the saved state
        // is being restored.
        unregisterForWiredHeadsetIntentBroadcast();
        // Restore previously stored audio states.
        setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        setMicrophoneMute(savedIsMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        // Abandon audio focus. Gives the previous focus owner, if any, focus.
        audioManager.abandonAudioFocus(null);
        Log.d(TAG, "close audio manager finish");
        // Clearing the flag allows a later init() to save fresh state.
        initialized = false;
    }

	/*
	 * Changes selection of the currently active audio device.
	 */
    public void setAudioDevice(AudioDevice device) {
        // Callers must add the device to audioDevices first. updateAudioDeviceState does this
        // before every selection.
        AppRTCUtils.assertIsTrue(audioDevices.contains(device));
        switch (device) {
            case SPEAKER_PHONE:
                setSpeakerphoneOn(true);
                selectedAudioDevice = AudioDevice.SPEAKER_PHONE;
                break;
            case BLUETOOTH_HEADSET_SCO:
                setSpeakerphoneOn(false);
                setBluetoothRecordOn(true);
                // SCO is started again here even though setBluetoothRecordOn may already have
                // started it.
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                selectedAudioDevice = AudioDevice.BLUETOOTH_HEADSET_SCO;
                break;
            case BLUETOOTH_HEADSET_A2DP:
                setSpeakerphoneOn(false);
                setBluetoothSpeakerOn(true);
                audioManager.startBluetoothSco();
                audioManager.setBluetoothScoOn(true);
                selectedAudioDevice = AudioDevice.BLUETOOTH_HEADSET_A2DP;
                break;
            case WIRED_HEADSET:
                setSpeakerphoneOn(false);
                selectedAudioDevice = AudioDevice.WIRED_HEADSET;
                break;
            default:
                Log.e(TAG, "Invalid audio device selection");
                break;
        }
        // The listener runs on every selection, even when the device is unchanged.
        onAudioManagerChangedState();
    }

    /**
     * Returns current set of available/selectable audio devices.
     */
    public Set<AudioDevice> getAudioDevices() {
        // Returns an unmodifiable snapshot, so later device changes do not appear in it.
        return Collections.unmodifiableSet(new HashSet<AudioDevice>(audioDevices));
    }

    /**
     * Returns the currently selected audio device.
     */
    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    /**
     * Helper method for receiver registration.
     */
    private void registerForWiredHeadsetIntentBroadcast() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        wiredHeadsetReceiver = new BroadcastReceiver() {
            private static final int HAS_NO_MIC = 0;
            private static final int HAS_MIC = 1;
            private static final int STATE_UNPLUGGED = 0;
            private static final int STATE_PLUGGED = 1;

            @Override
            public void onReceive(Context context, Intent intent) {
               // A missing extra counts as unplugged, which falls back to re-evaluating the
               // routing.
               int state = intent.getIntExtra("state", STATE_UNPLUGGED);
                    int microphone = intent.getIntExtra("microphone", HAS_NO_MIC);
                    String name = intent.getStringExtra("name");
                    Log.d(TAG, "BroadcastReceiver.onReceive" + AppRTCUtils.getThreadInfo()
                                + ": " + "a=" + intent.getAction() + ", s="
                                + (state == STATE_UNPLUGGED ? "unplugged" : "plugged") + ", m="
                                    + (microphone == HAS_MIC ? "mic" : "no mic") + ", n=" + name + ", sb="
                                        + isInitialStickyBroadcast());
                Boolean hasWiredHeadset = state == STATE_PLUGGED ? true : false;
                switch (state) {
                    case STATE_UNPLUGGED:
                        updateAudioDeviceState(hasWiredHeadset, hasBluetoothA2DP(), hasBluetoothSco());
                        break;
                    case STATE_PLUGGED:
                        // Repeated plugged events, including the initial sticky one, are ignored
                        // once the wired headset is already selected. This avoids redundant
                        // routing calls and listener callbacks.
                        if (selectedAudioDevice != AudioDevice.WIRED_HEADSET) {
                            updateAudioDeviceState(hasWiredHeadset, hasBluetoothA2DP(), hasBluetoothSco());
                        }
                        break;
                    default:
                        Log.e(TAG, "Invalid state");
                        break;
                }
            }
        };
        apprtcContext.registerReceiver(wiredHeadsetReceiver, filter);

    }

    private void registerForBluetoothConnectionIntentBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        bluetoothReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(intent
                        .getAction())) {

                    intent.getIntExtra(
                            BluetoothAdapter.EXTRA_CONNECTION_STATE, -1);

                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent
                        .getAction())) {
                    intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, -1);
                }
            }
        };

        apprtcContext.registerReceiver(bluetoothReceiver, filter);
    }

    /**
     * Helper method for unregistering an existing receiver.
     */
    private void unregisterForWiredHeadsetIntentBroadcast() {
        // Clearing the field makes a second call a no-op.
        if (wiredHeadsetReceiver != null)
            apprtcContext.unregisterReceiver(wiredHeadsetReceiver);
        wiredHeadsetReceiver = null;
    }

    private void unregisterForBluetoothConnectionIntentBroadcast() {
        if (bluetoothReceiver != null)
            apprtcContext.unregisterReceiver(bluetoothReceiver);
        bluetoothReceiver = null;
    }

    /**
     * Sets the speaker phone mode.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = audioManager.isSpeakerphoneOn();
        Log.d(TAG, "isSpeakerphoneOn:" + wasOn);
        // Each setter skips the system call when the state already matches the request.
        if (wasOn == on) {
            return;
        }
        audioManager.setSpeakerphoneOn(on);
    }

    private void setBluetoothRecordOn(boolean on) {
        boolean wasOn = audioManager.isBluetoothScoOn();
        Log.d(TAG, "isSpeakerphoneOn:" + wasOn);
        if (wasOn == on) {
            return;
        }
        // The SCO link is started or stopped before the SCO flag is set.
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
    }

    private void setBluetoothSpeakerOn(boolean on) {
        boolean wasOn = audioManager.isBluetoothA2dpOn();
        Log.d(TAG, "isBluetoothSpeakerOn:" + wasOn);
        if (wasOn == on) {
            return;
        }
        audioManager.setBluetoothA2dpOn(on);
    }

    /**
     * Sets the microphone mute state.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        audioManager.setMicrophoneMute(on);
    }

    /**
     * Gets the current earpiece state.
     */
    private boolean hasEarpiece() {
        return apprtcContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
    }

	/**
	 * Checks whether a wired headset is connected or not. This is not a valid
	 * indication that audio playback is actually over the wired headset as
	 * audio routing depends on other conditions. We only use it as an early
	 * indicator (during initialization) of an attached wired headset.
	 */
    @Deprecated
    private boolean hasWiredHeadset() {
        // This reports only whether a headset is attached, not where audio is actually routed.
        return audioManager.isWiredHeadsetOn();
    }

    private boolean hasBluetoothA2DP() {
        return false;
    }

    private boolean hasBluetoothSco() {
        return false;
    }

    /**
     * Updates list of possible audio devices and make new device selection.
     */
    private void updateAudioDeviceState(boolean hasWiredHeadset, boolean hasBluetoothA2DP, boolean hasBluetoothSco) {
        // Update the set of available audio devices.
        audioDevices.clear();
        // The set always ends up holding exactly one device, chosen in the order wired, SCO, A2DP,
        // speaker. With both bluetooth checks returning false, the result is always wired headset
        // or speaker.
        if (hasWiredHeadset) {
            // If a wired headset is connected, then it is the only possible option.
            audioDevices.add(AudioDevice.WIRED_HEADSET);
        } else if (hasBluetoothSco) {
            // If a bluetooth headset is connected, then it should be used as the only possible option.
            audioDevices.add(AudioDevice.BLUETOOTH_HEADSET_SCO);
        } else if (hasBluetoothA2DP) {
            // If a bluetooth headset is connected, then it should be used as the only possible option.
            audioDevices.add(AudioDevice.BLUETOOTH_HEADSET_A2DP);
        } else {
            // No wired headset and no bluetooth, hence the speaker phone is the only option.
            audioDevices.add(AudioDevice.SPEAKER_PHONE);
        }

        Log.d(TAG, "audioDevices: " + audioDevices + "," + hasWiredHeadset + "," + hasBluetoothA2DP + "," + hasBluetoothSco);

        // Switch to correct audio device given the list of available audio devices.
        if (hasWiredHeadset) {
            setAudioDevice(AudioDevice.WIRED_HEADSET);
        } else if (hasBluetoothSco) {
            setAudioDevice(AudioDevice.BLUETOOTH_HEADSET_SCO);
        } else if (hasBluetoothA2DP) {
            setAudioDevice(AudioDevice.BLUETOOTH_HEADSET_A2DP);
        } else {
            setAudioDevice(defaultAudioDevice);
        }
    }

    /**
     * Called each time a new audio device has been added or removed.
     */
    private void onAudioManagerChangedState() {
        // Run callback to notify a listening client. The client can then
        // use public getters to query the new state.
        if (onStateChangeListener != null) {
            onStateChangeListener.run();
        }
    }

}
