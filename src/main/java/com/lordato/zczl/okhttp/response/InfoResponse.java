/*
 * Gson model of a named place with an address, its working times, vehicle and driver counts and
 * its main members. Count holds the totals of idle cars, cars, drivers and car types, a split of
 * cars by assignment and a breakdown per car type. Every figure arrives as a string, so it must be
 * parsed before any arithmetic. No field has a setter.
 */
package com.lordato.zczl.okhttp.response;

import java.io.Serializable;
import java.util.List;

public class InfoResponse implements Serializable {
    private String name;
    private String address;
    /**
     * Each entry is one string, kept exactly as the server sends it; the list is null when the key
     * is missing.
     */
    private List<String> worktime;
    private Count count;
    private List<Mainmember> mainmember;

    public String getName() { return name; }
    public String getAddress() { return address; }
    public List<String> getWorktime() { return worktime; }
    public Count getCount() { return count; }
    public List<Mainmember> getMainmember() { return mainmember; }

    public static class Count implements Serializable {
        private String idlecar;
        private String car;
        private String driver;
        private String cartype;
        private Assigntypecount assigntypecount;
        /**
         * One entry per car type, each with its own total and its own production, idle and faulty
         * counts, so the entries can be shown side by side.
         */
        private List<Cartypelist> cartypelist;

        public String getIdlecar() { return idlecar; }
        public String getCar() { return car; }
        public String getDriver() { return driver; }
        public String getCartype() { return cartype; }
        public Assigntypecount getAssigntypecount() { return assigntypecount; }
        public List<Cartypelist> getCartypelist() { return cartypelist; }
    }

    /**
     * Filled from a nested object; any count whose key is missing stays null rather than zero.
     */
    public static class Assigntypecount implements Serializable {
        private String workcar;
        private String freecar;
        private String faultcar;
        private String productioncar;
        private String admincar;

        public String getWorkcar() { return workcar; }
        public String getFreecar() { return freecar; }
        public String getFaultcar() { return faultcar; }
        public String getProductioncar() { return productioncar; }
        public String getAdmincar() { return admincar; }
    }

    public static class Cartypelist implements Serializable {
        private String title;
        private String total;
        private String productioncar;
        private String idlecar;
        private String faultcar;

        public String getTitle() { return title; }
        public String getTotal() { return total; }
        public String getProductioncar() { return productioncar; }
        public String getIdlecar() { return idlecar; }
        public String getFaultcar() { return faultcar; }
    }

    public static class Mainmember implements Serializable {
        private String truename;
        private String positiontitle;
        private String avatar;

        public String getTruename() { return truename; }
        public String getPositiontitle() { return positiontitle; }
        public String getAvatar() { return avatar; }
    }
}
