/*
 * Holds one player's void finale state as plain mutable fields: a fixed anchor and silence length,
 * the current stage and its tick count, the book glitch (slot, timer, hidden flag and backup
 * stack), two positions, seven entity ids and six counters. Only tick, setStage and
 * resetBookGlitch do more than read or write a single field. Every other value is set and read by
 * callers through the paired getters and setters.
 */
package beldavel;

import java.util.UUID;

import net.minecraft.class_1799;
import net.minecraft.class_2338;

/**
 * One player's void finale. stageTicks counts the ticks since the stage began: setStage sets it
 * to 0 and tick adds one, so the first tick of a stage reads 1. A bookSlot below zero means no
 * book glitch is running.
 */
public final class VoidFinaleScene {
	private final class_2338 anchor;
	private final int silenceTicks;
	/**
	 * A new scene starts in SILENCE with stageTicks at 0, the same state that setStage(SILENCE)
	 * would leave.
	 */
	private VoidFinaleStage stage = VoidFinaleStage.SILENCE;
	private int stageTicks;
	/**
	 * -1 is the no-glitch marker, and resetBookGlitch sets it back to -1.
	 */
	private int bookSlot = -1;
	private int bookGlitchTicks;
	private boolean bookHidden;
	/**
	 * The backup starts as the empty stack, so bookBackup is not null unless a caller passes null
	 * to setBookBackup.
	 */
	private class_1799 bookBackup = class_1799.field_8037;
	/**
	 * The positions and entity ids below start null and stay null until their setter is called, so
	 * readers must handle null.
	 */
	private class_2338 fakeExitPos;
	private class_2338 returnGatePos;
	private UUID distortedBeldavelId;
	private UUID fakeBeldavelId;
	private UUID trueBeldavelId;
	private UUID trioMironId;
	private UUID trioIvanId;
	private UUID trioSergeyId;
	private UUID trioBeldavelId;
	/**
	 * These counters start at 0, and nothing in this class changes them, so any countdown is done
	 * by callers through the setters.
	 */
	private int fakeBeldavelLife;
	private int fakeBeldavelCooldown;
	private int fakeChatTicks;
	private int fakeExitCooldown;
	private int trueBeldavelDelay;
	private int trueFoundCount;

	/**
	 * The anchor and silence length are fixed for the life of the scene; no setter exists for
	 * either.
	 */
	public VoidFinaleScene(class_2338 anchor, int silenceTicks) {
		this.anchor = anchor;
		this.silenceTicks = silenceTicks;
	}

	public void tick() {
		stageTicks++;
	}

	public VoidFinaleStage stage() {
		return stage;
	}

	/**
	 * Because the count is reset here, setting the stage the scene is already in also restarts its
	 * timer.
	 */
	public void setStage(VoidFinaleStage stage) {
		this.stage = stage;
		this.stageTicks = 0;
	}

	public int stageTicks() {
		return stageTicks;
	}

	public int silenceTicks() {
		return silenceTicks;
	}

	public class_2338 anchor() {
		return anchor;
	}

	/**
	 * Ends the book glitch: no slot, no timer, nothing hidden and an empty backup.
	 */
	public void resetBookGlitch() {
		bookSlot = -1;
		bookGlitchTicks = 0;
		bookHidden = false;
		bookBackup = class_1799.field_8037;
	}

	public int bookSlot() {
		return bookSlot;
	}

	public void setBookSlot(int bookSlot) {
		this.bookSlot = bookSlot;
	}

	public int bookGlitchTicks() {
		return bookGlitchTicks;
	}

	public void setBookGlitchTicks(int bookGlitchTicks) {
		this.bookGlitchTicks = bookGlitchTicks;
	}

	public boolean bookHidden() {
		return bookHidden;
	}

	public void setBookHidden(boolean bookHidden) {
		this.bookHidden = bookHidden;
	}

	public class_1799 bookBackup() {
		return bookBackup;
	}

	public void setBookBackup(class_1799 bookBackup) {
		this.bookBackup = bookBackup;
	}

	public class_2338 fakeExitPos() {
		return fakeExitPos;
	}

	public void setFakeExitPos(class_2338 fakeExitPos) {
		this.fakeExitPos = fakeExitPos;
	}

	public class_2338 returnGatePos() {
		return returnGatePos;
	}

	public void setReturnGatePos(class_2338 returnGatePos) {
		this.returnGatePos = returnGatePos;
	}

	public UUID distortedBeldavelId() {
		return distortedBeldavelId;
	}

	public void setDistortedBeldavelId(UUID distortedBeldavelId) {
		this.distortedBeldavelId = distortedBeldavelId;
	}

	public UUID fakeBeldavelId() {
		return fakeBeldavelId;
	}

	public void setFakeBeldavelId(UUID fakeBeldavelId) {
		this.fakeBeldavelId = fakeBeldavelId;
	}

	public UUID trueBeldavelId() {
		return trueBeldavelId;
	}

	public void setTrueBeldavelId(UUID trueBeldavelId) {
		this.trueBeldavelId = trueBeldavelId;
	}

	public UUID trioMironId() {
		return trioMironId;
	}

	public void setTrioMironId(UUID trioMironId) {
		this.trioMironId = trioMironId;
	}

	public UUID trioIvanId() {
		return trioIvanId;
	}

	public void setTrioIvanId(UUID trioIvanId) {
		this.trioIvanId = trioIvanId;
	}

	public UUID trioSergeyId() {
		return trioSergeyId;
	}

	public void setTrioSergeyId(UUID trioSergeyId) {
		this.trioSergeyId = trioSergeyId;
	}

	public UUID trioBeldavelId() {
		return trioBeldavelId;
	}

	public void setTrioBeldavelId(UUID trioBeldavelId) {
		this.trioBeldavelId = trioBeldavelId;
	}

	public int fakeBeldavelLife() {
		return fakeBeldavelLife;
	}

	public void setFakeBeldavelLife(int fakeBeldavelLife) {
		this.fakeBeldavelLife = fakeBeldavelLife;
	}

	public int fakeBeldavelCooldown() {
		return fakeBeldavelCooldown;
	}

	public void setFakeBeldavelCooldown(int fakeBeldavelCooldown) {
		this.fakeBeldavelCooldown = fakeBeldavelCooldown;
	}

	public int fakeChatTicks() {
		return fakeChatTicks;
	}

	public void setFakeChatTicks(int fakeChatTicks) {
		this.fakeChatTicks = fakeChatTicks;
	}

	public int fakeExitCooldown() {
		return fakeExitCooldown;
	}

	public void setFakeExitCooldown(int fakeExitCooldown) {
		this.fakeExitCooldown = fakeExitCooldown;
	}

	public int trueBeldavelDelay() {
		return trueBeldavelDelay;
	}

	public void setTrueBeldavelDelay(int trueBeldavelDelay) {
		this.trueBeldavelDelay = trueBeldavelDelay;
	}

	public int trueFoundCount() {
		return trueFoundCount;
	}

	public void setTrueFoundCount(int trueFoundCount) {
		this.trueFoundCount = trueFoundCount;
	}
}
