/*
 * Mutable holder for an SMS command's text and a flag telling whether a reply is expected after it
 * is sent.
 */
package ru.pelrano.NikaMonitoring.models;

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
		return "SmsCommand{text='" + text + "', waitAnswer=" + waitAnswer + "}";
	}
	
	

}
