/*
 * Presenter for device screens: it attaches an IDeviceView and creates a DeviceService when it is
 * built. Each of its public methods takes an access token along with its device arguments.
 */
package com.veldavio.microshare.module.device.presenter;

import com.veldavio.microshare.base.presenter.BasePresenter;
import com.veldavio.microshare.module.device.model.DeviceService;
import com.veldavio.microshare.module.device.model.entity.Device;
import com.veldavio.microshare.module.device.view.inter.IDeviceView;

import java.util.List;

public class DevicePresenter extends BasePresenter<IDeviceView>{
    private DeviceService service;
    private boolean requestSuccess = true;

    public DevicePresenter(IDeviceView view) {
        attach(view);
        service = new DeviceService();
    }

    public void loadDevices(String accessToken) {

    }

    public void deleteDevice(String equId, String accessToken) {

    }

    public void addOrUpdateDevice(Device device, boolean isEdit, String accessToken) {

    }

    public void getDeviceQRCode(String deviceId, String accessToken) {

    }

    public void bindDeviceByQRCode(String key, String accessToken) {

    }

    public void getNewFireware(List<Integer> deviceTypes, String accessToken) {

    }

}
