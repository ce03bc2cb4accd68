/*
 * A plain holder for one exhibit record. It has a result code, a text and an id, plus an inner
 * Exhibit, an inner Exhibitlang, and the autonext and nextexhibitid values. Every member is a
 * getter/setter pair with no checks, so any field that was never set stays null, or 0 for the int
 * fields. Exhibit and Exhibitlang are inner classes, not static ones, so creating either with new
 * needs an existing ExhibitInfo, as in info.new Exhibit(). Nothing here fills in or links the
 * nested objects; callers set each one separately.
 */
package com.renlerix.narrator.data.models;

public class ExhibitInfo {
    /**
     * Holds 0 until setResult is called; no value is given any meaning in this class.
     */
    private int result;

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }
    /**
     * Separate from Exhibitlang.text; setting one never changes the other.
     */
    private String text;

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
    /**
     * Separate from Exhibit.id and Exhibitlang.exhibitid; no code here checks that these match.
     */
    private String id;

    public void setId(String id) {
        this.id = id;
    }
    public String getId() {
        return id;
    }


    /**
     * Stays null unless setExhibit is called, so callers that read nested fields must handle a
     * missing Exhibit.
     */
    private Exhibit exhibit;
    public void setExhibit(Exhibit exhibit){
        this.exhibit=exhibit;
    }
    public Exhibit getExhibit(){
        return exhibit;
    }


    /**
     * Stays null unless setExhibitlang is called; it is set separately from exhibit.
     */
    private Exhibitlang exhibitlang;
    public void setExhibitlang(Exhibitlang exhibitlang){
        this.exhibitlang=exhibitlang;
    }
    public Exhibitlang getExhibitlang(){
        return exhibitlang;
    }

    /**
     * Values that read as numbers or flags (price, free, locationlat, locationlng, guidecount) are
     * kept as Strings and never parsed here, so callers must do any conversion themselves and
     * handle null or text that is not a number.
     */
    public class Exhibit {

        private String id;
        public void setId(String id) {
            this.id=id;
        }
        public String getId() {
            return id;
        }

        private String originalid;
        public void setOriginalid(String originalid) {
            this.originalid=originalid;
        }
        public String getOriginalid() {
            return originalid;
        }

        private String name;
        public void setName(String name) {
            this.name=name;
        }
        public String getName() {
            return name;
        }

        private String image;
        public void setImage(String image) {
            this.image=image;
        }
        public String getImage() {
            return image;
        }

        private String free;
        public void setFree(String free) {
            this.free=free;
        }
        public String getFree() {
            return free;
        }

        /**
         * Only stored as text, so the class does no rounding and no currency handling.
         */
        private String price;
        public void setPrice(String price) {
            this.price=price;
        }
        public String getPrice() {
            return price;
        }

        private String expiration;
        public void setExpiration(String expiration) {
            this.expiration=expiration;
        }
        public String getExpiration() {
            return expiration;
        }

        private String museumid;
        public void setMuseumid(String museumid) {
            this.museumid=museumid;
        }
        public String getMuseumid() {
            return museumid;
        }

        private String exhibitionid;
        public void setExhibitionid(String exhibitionid) {
            this.exhibitionid=exhibitionid;
        }
        public String getExhibitionid() {
            return exhibitionid;
        }

        private String mapguide;
        public void setMapguide(String mapguide) {
            this.mapguide=mapguide;
        }
        public String getMapguide() {
            return mapguide;
        }

        /**
         * Latitude and longitude are separate Strings, and nothing checks that both are set
         * together.
         */
        private String locationlat;
        public void setLocationlat(String locationlat) {
            this.locationlat=locationlat;
        }
        public String getLocationlat() {
            return locationlat;
        }

        private String locationlng;
        public void setLocationlng(String locationlng) {
            this.locationlng=locationlng;
        }
        public String getLocationlng() {
            return locationlng;
        }

        private String vrguide;
        public void setVrguide(String vrguide) {
            this.vrguide=vrguide;
        }
        public String getVrguide() {
            return vrguide;
        }

        private String vrurl;
        public void setVrurl(String vrurl) {
            this.vrurl=vrurl;
        }
        public String getVrurl() {
            return vrurl;
        }

        private String bluetoothguide;
        public void setBluetoothguide(String bluetoothguide) {
            this.bluetoothguide=bluetoothguide;
        }
        public String getBluetoothguide() {
            return bluetoothguide;
        }

        private String showlike;
        public void setShowlike(String showlike) {
            this.showlike=showlike;
        }
        public String getShowlike() {
            return showlike;
        }

        private String collect;
        public void setCollect(String collect) {
            this.collect=collect;
        }
        public String getCollect() {
            return collect;
        }

        private String guidecount;
        public void setGuidecount(String guidecount) {
            this.guidecount=guidecount;
        }
        public String getGuidecount() {
            return guidecount;
        }

        /**
         * An int that starts at 0, unlike the String fields beside it, which start as null.
         */
        private int likeflag;
        public void setLikeflag(int likeflag) {
            this.likeflag=likeflag;
        }
        public int getLikeflag() {
            return likeflag;
        }

        private int collectflag;
        public void setCollectflag(int collectflag) {
            this.collectflag=collectflag;
        }
        public int getCollectflag() {
            return collectflag;
        }

    }

    /**
     * Carries the text, audio and video for one exhibitionlangid; exhibitid is only stored and is
     * not checked against Exhibit.id.
     */
    public class Exhibitlang {

        private String id;
        public void setId(String id) {
            this.id=id;
        }
        public String getId() {
            return id;
        }

        private String exhibitid;
        public void setExhibitid(String exhibitid) {
            this.exhibitid=exhibitid;
        }
        public String getExhibitid() {
            return exhibitid;
        }

        private String exhibitionlangid;
        public void setExhibitionlangid(String exhibitionlangid) {
            this.exhibitionlangid=exhibitionlangid;
        }
        public String getExhibitionlangid() {
            return exhibitionlangid;
        }

        private String name;
        public void setName(String name) {
            this.name=name;
        }
        public String getName() {
            return name;
        }

        private String audio;
        public void setAudio(String audio) {
            this.audio=audio;
        }
        public String getAudio() {
            return audio;
        }

        private String video;
        public void setVideo(String video) {
            this.video=video;
        }
        public String getVideo() {
            return video;
        }

        private String text;
        public void setText(String text) {
            this.text=text;
        }
        public String getText() {
            return text;
        }

        /**
         * Held as a String, so comparing orderby values directly compares text: "10" sorts before
         * "9".
         */
        private String orderby;
        public void setOrderby(String orderby) {
            this.orderby=orderby;
        }
        public String getOrderby() {
            return orderby;
        }

    }

    /**
     * Only stored; nothing in this class ties autonext to nextexhibitid or requires the second
     * when the first is set.
     */
    private String autonext;

    public void setAutonext(String autonext) {
        this.autonext = autonext;
    }

    public String getAutonext() {
        return autonext;
    }

    /**
     * Null unless setNextexhibitid is called.
     */
    private String nextexhibitid;

    public void setNextexhibitid(String nextexhibitid) {
        this.nextexhibitid = nextexhibitid;
    }

    public String getNextexhibitid() {
        return nextexhibitid;
    }

}
