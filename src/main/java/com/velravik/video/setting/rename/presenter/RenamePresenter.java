/*
 * Presenter contract for loading a device's current alias and renaming that device.
 */
package com.velravik.video.setting.rename.presenter;

public interface RenamePresenter {

    /** 加载数据 */
    void loadData(String devId);

    /** 重命名设备名称 */
    void reName(String devId, String newAlias);
}
