/*
 * Model interface for the share feature that adds nothing to IBaseModel.
 */
package com.velravik.video.share.model;

import com.velravik.video.base.mvp.IBaseModel;

public interface ShareModel extends IBaseModel {

}
