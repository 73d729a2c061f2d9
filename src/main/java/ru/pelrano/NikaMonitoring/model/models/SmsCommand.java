/*
 * Mutable pair of an SMS command text and a flag saying whether a reply should be awaited, with a
 * toString for logging.
 */
package ru.pelrano.NikaMonitoring.model.models;

public class SmsCommand {
    private String text;
    private boolean waitAnswer;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isWaitAnswer() {
        return waitAnswer;
    }

    public void setWaitAnswer(boolean waitAnswer) {
        this.waitAnswer = waitAnswer;
    }

    @Override
    public String toString() {
        return "SmsCommand{" +
                "text='" + text + '\'' +
                ", waitAnswer=" + waitAnswer +
                '}';
    }
}
