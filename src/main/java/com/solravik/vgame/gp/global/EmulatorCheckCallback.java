package com.solravik.vgame.gp.global;

/**
 * Receives each emulator finding from readSysProperty. GetEmulatorInfo concatenates them.
 */
public interface EmulatorCheckCallback {


    /**
     * 检测到模拟器回调
     * @param description 模拟器描述
     */
    void findEmulator(String description);
}
