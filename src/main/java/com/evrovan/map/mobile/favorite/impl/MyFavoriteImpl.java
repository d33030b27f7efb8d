/*
 * Keeps favorite POIs in a key-value StoreService, where one index key holds the list of dataIDs
 * and each dataID is itself a key whose value is the POI flattened into a "|,"-separated string.
 * add, delete and deleteAll touch both the index and the per-POI entry, while update rewrites only
 * the per-POI entry. getAll reads the index, looks up each description, parses it back into a Poi
 * and sorts by name, and isInFavorite is built on getAll. setStoreService must be called before
 * any other method.
 */
package com.evrovan.map.mobile.favorite.impl;

import com.evrovan.map.mobile.domain.Poi;
import com.evrovan.map.mobile.favorite.inter.MyFavorite;
import com.evrovan.map.mobile.geometry.Coordinate;
import com.evrovan.map.mobile.utils.android.store.inter.StoreService;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 我的收藏夹功能实现<br/>
 *
 *
 */
public class MyFavoriteImpl implements MyFavorite{
    /**
     * 用于存储收藏夹dataId的key
     */
    private static final String poiKey = "/maps/myFavorite/id";
    
    /**
     * 配置给实现类的存储服务
     */
    private StoreService storeService;
    
    /**
     *  
     * 注入storeService 
     * @param storeService 
     */
    public void setStoreService(StoreService storeService) {
        this.storeService = storeService;
    }
    
    /**
     * 获取POI信息的字符描述
     * @param poi
     * @return 字符串格式的poi
     */
    private String getDescription(Poi poi) {
        // Writes six fields in a fixed order (name, address, phone, x, y, passby), separated by
        // "|,". getAll reads them back by position, so the order here and there must stay in step.
        // For example, name N, no address, phone P, geo (x, y) and no passby give "N|,|,P|,x|,y|,
        // ".
        StringBuffer poiDescription = new StringBuffer();
        poiDescription.append(poi.getName()).append("|,");
        if (poi.getAddress() != null) {
            poiDescription.append(poi.getAddress());
        }
        
        poiDescription.append("|,");
        
        if (poi.getPhone() != null) {
            poiDescription.append(poi.getPhone());
        }
        poiDescription.append("|,").append(poi.getGeo().getX()).append("|,").append(poi.getGeo().getY());
        poiDescription.append("|,");
        
        String passby = poi.getPassby();
        if (passby != null) {
            poiDescription.append(passby);
        } else {
            // A null passby becomes one space because String.split drops trailing empty strings.
            // An empty last field would leave five entries, and values[5] in getAll would fail; an
            // empty address or phone is not trailing, so it survives.
            poiDescription.append(" ");
        }
        
        return poiDescription.toString();
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#add(com.evrovan.map.mobile.domain.Poi)
     */
    public void add(Poi poi) {
        storeService.put(poiKey, poi.getDataID());
        storeService.put(poi.getDataID(), getDescription(poi));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#update(com.evrovan.map.mobile.domain.Poi)
     */
    public void update(Poi poi) {
        // Only the dataID key is rewritten and the index is left alone, so a POI that was never
        // added still won't show up in getAll.
        storeService.remove(poi.getDataID());
        storeService.put(poi.getDataID(), getDescription(poi));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#delete(java.lang.String)
     */
    public void delete(String dataID) {
        storeService.remove(dataID);
        storeService.remove(poiKey, dataID);
    }
    
    /**
     * 删除数据库中所有收藏信息
     */
    public void deleteAll(){
        List<String> nameList = storeService.getAll(poiKey, 0, Integer.MAX_VALUE, true);
        for (int i = 0; i < nameList.size(); i++) {
            storeService.remove(nameList.get(i));
        }
        storeService.remove(poiKey);
    }

    public boolean isInFavorite(String dataid) {
        // Each check reads, parses and sorts every stored favorite through getAll; a null dataid
        // matches nothing.
        ArrayList<Poi> nodes = getAll();
        for (int i = 0; i < nodes.size(); i++) {
            Poi node = nodes.get(i);
            if (node.getDataID().equals(dataid)) {
                return true;
            }
        }
        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.evrovan.map.mobile.favorite.inter.MyFavorite#getAll()
     */
    public ArrayList<Poi> getAll() {
        ArrayList<Poi> nodeArray = new ArrayList<Poi>();
        List<String> nameList = storeService.getAll(poiKey, 0, Integer.MAX_VALUE, true);
        Vector<String> poiList = new Vector<String>();
        int i = 0;
        // The first pass fills poiList in step with nameList, so index i in both refers to the
        // same POI; a dataID with no stored description is skipped below.
        for (i = 0; i < nameList.size(); i++) {
            poiList.add(storeService.getFirst(nameList.get(i)));
        }
        
        for (i = 0; i < nameList.size(); i++) {
            String poiValue = poiList.get(i);
            if (poiValue != null) {
                Poi node = new Poi();
                node.setDataID(nameList.get(i));
                // The bar is escaped because it is a regex metacharacter; values then holds the
                // six fields written by getDescription.
                String[] values = poiValue.split("\\|,");
                node.setName(values[0]);
                node.setAddress(values[1]);
                node.setPhone(values[2]);
                node.setGeo(new Coordinate(Float.valueOf(values[3]), Float.valueOf(values[4])));
                node.setPassby(values[5]);
                nodeArray.add(node);
            }
        }
        Collections.sort(nodeArray, new Comparator<Poi>() {

            public int compare(Poi o1, Poi o2) {
                // Chinese-locale collation gives ascending name order; a new collator is fetched
                // on every comparison.
                Collator collator = Collator.getInstance(Locale.CHINESE);  
                return collator.compare(o1.getName(), o2.getName());  
            }
        });
        return nodeArray;
    }
    
    public Poi get(String dataId) {
        // Always throws in this store-based implementation.
        throw new RuntimeException("Currently not support 'get' method");
    }
    
}
