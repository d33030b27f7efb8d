/*
 * Receives the menu actions of the result info frame and turns each into a logged event plus a new
 * query on the keyword, bus or drive manager. The constructor copies the title bar, input view and
 * the three managers from MapLayout, so it must be built after MapLayout has created them; a later
 * reassignment of those fields in MapLayout is not seen here. menuUpdateLine, menuShowBackWay and
 * menuUpdateNode branch on mapLayout.currentType and act only for a bus or drive result, doing
 * nothing for other types. Endpoints come from the input view, the managers' last request or
 * result, and the last GPS fix from LocationGain.
 */
package com.evrovan.map.android.maps.pad;

import com.evrovan.map.android.maps.location.LocationGain;
import com.evrovan.map.android.maps.location.domain.LocationInfo;
import com.evrovan.map.android.maps.pad.bus.BusManager;
import com.evrovan.map.android.maps.pad.bus.PoiForBusTransfer;
import com.evrovan.map.android.maps.pad.conf.BeanStore;
import com.evrovan.map.android.maps.pad.domain.TipsPoi;
import com.evrovan.map.android.maps.pad.drive.DriveManager;
import com.evrovan.map.android.maps.pad.infoframe.FrameListener;
import com.evrovan.map.android.maps.pad.input.InputView;
import com.evrovan.map.android.maps.pad.keyword.KeywordManager;
import com.evrovan.map.android.maps.pad.titlebar.MainTitleBar;
import com.evrovan.map.mobile.bus.domain.BusScheme;
import com.evrovan.map.mobile.drive.domain.DriveNode;
import com.evrovan.map.mobile.geometry.Coordinate;

import java.util.HashMap;

public class FrameProcess implements FrameListener {

    private MapLayout mapLayout;
    
    private MainTitleBar titleBar;
    
    private InputView inputView;
    
    private KeywordManager keywordManager;
    
    private BusManager busManager;
    
    private DriveManager driveManager;
    
    public FrameProcess(MapLayout mapLayout) {
        this.mapLayout = mapLayout;
        this.titleBar = mapLayout.getTitleBar();
        this.inputView = mapLayout.getInputView();
        this.keywordManager = mapLayout.keywordManager;
        this.busManager = mapLayout.busManager;
        this.driveManager = mapLayout.driveManager;
    }
    
    /**
     * Each paging action logs a keywordResultPage event carrying its direction before asking the
     * keyword manager to change page.
     */
    @Override
    public void menuPrePage() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("event", "keywordResultPage");
        data.put("type", "pagePre");
        BeanStore.sendLog(data);
        keywordManager.prePageClicked();
    }

    @Override
    public void menuNextPage() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("event", "keywordResultPage");
        data.put("type", "pageNext");
        BeanStore.sendLog(data);
        keywordManager.nextPageClicked();
    }

    @Override
    public void menuUpdateLine() {
        // Read once for both branches; it is dereferenced only when an endpoint in the input view
        // is marked as GPS.
        LocationInfo lastLocation = LocationGain.getInstance(mapLayout.activity.getApplicationContext()).lastLocation;
        switch (mapLayout.currentType) {
            case busResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "busUpdateLine");
                BeanStore.sendLog(data);
                // Rebuilds both endpoints of the last bus transfer. Names come from the result
                // scheme; coordinates come from the current GPS fix for a GPS endpoint, or
                // otherwise from the input point's geo, and stay unset when neither applies.
                BusScheme transferSchema = busManager.transferResult.schema;
                PoiForBusTransfer transferStart = new PoiForBusTransfer();
                transferStart.name = transferSchema.st;
                if (inputView.getBusStart().isGps()) {
                    transferStart.x = lastLocation.getLocation().getX();
                    transferStart.y = lastLocation.getLocation().getY();
                } else if (inputView.getBusStart().geo != null) {
                    transferStart.x = inputView.getBusStart().geo.getX();
                    transferStart.y = inputView.getBusStart().geo.getY();
                }
                // A uid is copied only when it is non-null and non-empty, so an empty uid in the
                // scheme leaves the new endpoint's uid as constructed.
                if (transferSchema.startUid != null && !transferSchema.startUid.equals("")) {
                    transferStart.uid = transferSchema.startUid;
                }
                PoiForBusTransfer transferEnd = new PoiForBusTransfer();
                transferEnd.name = transferSchema.et;
                if (inputView.getBusEnd().isGps()) {
                    transferEnd.x = lastLocation.getLocation().getX();
                    transferEnd.y = lastLocation.getLocation().getY();
                } else if (inputView.getBusEnd().geo != null) {
                    transferEnd.x = inputView.getBusEnd().geo.getX();
                    transferEnd.y = inputView.getBusEnd().geo.getY();
                }
                if (transferSchema.endUid != null && !transferSchema.endUid.equals("")) {
                    transferEnd.uid = transferSchema.endUid;
                }
                busManager.queryBus(transferSchema.startType, transferStart, 
                        transferSchema.endType, transferEnd);
                break;
            }
            case driveResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "driveUpdateLine");
                BeanStore.sendLog(data);
                // These are the DriveNode objects held in the last drive result, so assigning geo
                // below changes that result in place before it is queried again.
                DriveNode start = driveManager.driveResult.driveScheme.start;
                DriveNode end = driveManager.driveResult.driveScheme.end;
                if (inputView.getDriveStart().isGps()) {
                    start.geo = new Coordinate(lastLocation.getLocation().getX(), lastLocation.getLocation().getY());
                } else if (inputView.getDriveEnd().isGps()) {
                    end.geo = new Coordinate(lastLocation.getLocation().getX(), lastLocation.getLocation().getY());
                }
                driveManager.queryDrive(start.getSearchType(), start.getSearchDesc(), start.getSearchName(), 
                        end.getSearchType(), end.getSearchDesc(), end.getSearchName());
                break;
            }
        }
    }

    @Override
    public void menuShowBackWay() {
        // Logs the swap event, then leaves reversing the last route to the manager of the current
        // result type.
        switch (mapLayout.currentType) {
            case busResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "busExchangeStartEnd");
                BeanStore.sendLog(data);
                busManager.searhBackBus();
                break;
            }
            case driveResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "driveExchangeStartEnd");
                BeanStore.sendLog(data);
                driveManager.searhBackDrive();
                break;
            }
        }
    }

    @Override
    public void menuUpdateNode() {
        switch (mapLayout.currentType) {
            case busResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "busChangeStartEnd");
                BeanStore.sendLog(data);
                // Endpoints are rebuilt from names alone, with no coordinates or uid, and searched
                // by "name" type, so the names currently in the input view drive a fresh search
                // rather than the points of the last result.
                PoiForBusTransfer transferStart = new PoiForBusTransfer();
                transferStart.name = inputView.getBusStart().name;
                PoiForBusTransfer transferEnd = new PoiForBusTransfer();
                transferEnd.name = inputView.getBusEnd().name;
                titleBar.showProcess(true);
                busManager.queryBus("name", transferStart, "name", transferEnd, 2);
                break;
            }
            case driveResult: {
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("event", "driveChangeStartEnd");
                BeanStore.sendLog(data);
                String start = inputView.getDriveStart().name;
                String end = inputView.getDriveEnd().name;
                // Without both names there is nothing to search, so it returns before turning on
                // progress or querying; the event has already been logged.
                if (start == null || end == null) {
                    return;
                }
                titleBar.showProcess(true);
                // Each name is passed as both the description and the name of its endpoint.
                driveManager.queryDrive("name", start, start, "name", end, end, 2);
                break;
            }
        }
    }

    @Override
    public void menuShowDrive() {
        // Switches a bus result to driving between the same two points. The bus input points are
        // cloned rather than shared with the drive inputs, and the query reuses the bus manager's
        // last request types and endpoints together with the input names.
        TipsPoi busStart = inputView.getBusStart();
        TipsPoi busEnd = inputView.getBusEnd();
        inputView.setDriveStart(busStart.clone());
        inputView.setDriveEnd(busEnd.clone());
        driveManager.queryDrive(busManager.transferRequest.startType, busManager.transferRequest.start, busStart.name, 
                busManager.transferRequest.endType, busManager.transferRequest.end, busEnd.name);
    }

    @Override
    public void menuShowBus() {
        // The reverse of menuShowDrive: the drive inputs are cloned into the bus inputs, the bus
        // type is reset to 0, and the bus query reuses the drive manager's last parameters.
        inputView.setBusStart(inputView.getDriveStart().clone());
        inputView.setBusEnd(inputView.getDriveEnd().clone());
        inputView.setBusType(0);
        busManager.queryBus(driveManager.params.startType, driveManager.params.startDesc, driveManager.params.startName, 
                driveManager.params.endType, driveManager.params.endDesc, driveManager.params.endName);
    }
}
