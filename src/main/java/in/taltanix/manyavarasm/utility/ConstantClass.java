package in.taltanix.manyavarasm.utility;

import in.taltanix.manyavarasm.bean.StoreItem;

import java.util.ArrayList;

/**
 * Values shared between the screens: the server address and the store lists fetched by the tabs
 * and the search. storeList and storePosition name the store that the store screens show.
 */
public class ConstantClass {

    /**
     * The server setting. Every request path is appended to it.
     */
    public static String BASE_URL = "http://localhost:8080/";

    public static ArrayList<StoreItem> storeList = new ArrayList<>();
    public static ArrayList<StoreItem> storeListByDistance = new ArrayList<>();
    public static ArrayList<StoreItem> storeListByLastReview = new ArrayList<>();
    public static ArrayList<StoreItem> storeListByPending = new ArrayList<>();
    public static ArrayList<StoreItem> storeListBySearch = new ArrayList<>();
    public static int storePosition;
}
