/*
 * Callbacks through which the rename screen receives a device alias and the rename outcome.
 */
package com.velravik.video.setting.rename;

public interface RenameView {

    /** 获得别名 */
    void onGetAlias(String devAlias);

    /** 重命名成功 */
    void onRenameSucc();

    /** 重命名失败 */
    void onRenameFail();

}
