/*
 * Implements a soft keyboard input method. It inflates a KeyboardView with a QWERTY layout and
 * listens to that view's key actions. Each key press plays a click sound, then either deletes a
 * character, toggles shift, sends Enter, or commits one character (uppercased while shift is on)
 * into the focused field through the current InputConnection.
 */
package ru.pelrano.NikaMonitoring.appview.view;

import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;

import ru.pelrano.NikaMonitoring.R;

public class CustomSoftKeyboard extends InputMethodService implements KeyboardView.OnKeyboardActionListener {

    private KeyboardView keyboardView;
    private Keyboard keyboard;
    /**
     * Mirrors the keyboard's shifted state; only the shift key flips it, so capitals stay on for
     * all later letters until shift is pressed again.
     */
    private boolean caps = false;

    @Override
    public View onCreateInputView() {
        super.onCreateInputView();
        // Inflated with no parent because the view is returned to the input method framework,
        // which places it in its own window.
        keyboardView = (KeyboardView) getLayoutInflater().inflate(R.layout.keyboard, null);
        // Адаптер для нашей клавиатуры
        keyboard = new Keyboard(this, R.layout.keyboard_qwerty);
        keyboardView.setKeyboard(keyboard);
        // Routes key actions from the view to onKey and the other callbacks below.
        keyboardView.setOnKeyboardActionListener(this);
        // Возвращаем созданный View, чтобы система могла его отобразить на экране
        return keyboardView;
    }

    @Override
    public void onRelease(int primaryCode) {
        // отпускание клавиши. Также не особо important
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Обрабатываем нажатие
        InputConnection inputConnection = getCurrentInputConnection(); // Получаем соединение
        // The sound plays before the key is handled, for every key including shift.
        playClick(primaryCode);
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE : // Удаление символа
                // Removes one character before the cursor and none after it.
                inputConnection.deleteSurroundingText(1, 0);
                break;
            case Keyboard.KEYCODE_SHIFT :
                caps = !caps;
                keyboard.setShifted(caps);
                // Redraws every key so the labels switch case.
                keyboardView.invalidateAllKeys();
                break;
            case Keyboard.KEYCODE_DONE : // Ввод
                // Enter is sent as an ACTION_DOWN event followed by the matching ACTION_UP.
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                inputConnection.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            default: // Вывод на экран
                // Any other key code is taken as a character code, e.g. 97 becomes 'a'; only
                // letters are uppercased when caps is on, so 'a' is committed as 'A' while digits
                // stay unchanged.
                char code = (char) primaryCode;
                if (Character.isLetter(code) && caps) {
                    code = Character.toUpperCase(code);
                }
                // Вывод набранного символа
                inputConnection.commitText(String.valueOf(code), 1);
        }
    }

    /**
     * Picks the system sound by code: 32 is the space character and 10 the newline character,
     * mapped alongside the keyboard's done and delete constants; any other code gets the standard
     * click.
     */
    private void playClick(int keyCode){
        AudioManager am = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (keyCode){
            case 32:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            case Keyboard.KEYCODE_DONE:
            case 10:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case Keyboard.KEYCODE_DELETE:
                am.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            default: am.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
        }
    }

    /**
     * Press, text and swipe events are ignored; only onKey changes the text.
     */
    @Override public void onPress(int primaryCode) {    } // нажатие на клавишу.
    @Override public void onText(CharSequence text) {    }
    @Override public void swipeRight() {    }
    @Override public void swipeLeft() {    }
    @Override public void swipeDown() {    }
    @Override public void swipeUp() {    }
}
