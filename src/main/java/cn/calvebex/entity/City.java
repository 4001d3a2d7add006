package cn.calvebex.entity;

import android.support.v4.util.ArrayMap;

import apk.lib.coder.Typer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * fileName:City
 * summary:城市
 */
public class City implements Comparable<City>{
    private String areaid;
    private String pinyin;
    private String name;
    private String spinyin;
    private boolean isLast;

    public City(String areaid, String pinyin, String name, String spinyin) {
        this.areaid = areaid;
        this.pinyin = pinyin;
        this.name = name;
        this.spinyin = spinyin;
    }

    /**
     * Builds a list sorted by pinyin with a header entry opening each pinyin group. A header has
     * an empty areaid and the pinyin as its name. Example: cities with pinyin B, B, C give [B
     * header, B1, B2 (isLast), C header, C1].
     */
    public static final List<City> buildByJson(ArrayMap<String, Typer> bindingData) {
        List<City> citys = new ArrayList<City>();
        // A missing or empty district list gives an empty result.
        if(bindingData.get("district") == null || bindingData.get("district").getList().isEmpty()){
            return citys;
        }
        List<ArrayMap<String, Typer>> districts = bindingData.get("district").getList();
        ArrayList<City> temp = new ArrayList<City>();
        for (ArrayMap<String, Typer> dist : districts){
            temp.add(new City(dist.get("areaid").getString(),dist.get("pinyin").getString(),dist.get("name").getString(), dist.get("spinyin").getString()));
        }
        // Grouping needs equal pinyin values to sit next to each other, which this sort
        // guarantees.
        Collections.sort(temp);
        String oldStart = "";
        for(City t : temp){
            t.setLast(false);
            if(!t.getPinyin().equals(oldStart)){
                oldStart = t.getPinyin();
                if(citys.size() != 0){
                    // Marks the final city of the group that just ended.
                    citys.get(citys.size() - 1).setLast(true);
                }
                citys.add(new City("",oldStart,oldStart, oldStart));
            }
            citys.add(t);
        }
        return citys;
    }

    /**
     * Gets the value of areaid.
     * @return the value of areaid
     */
    public String getAreaid() {
        return areaid;
    }

    /**
     * Sets the areaid.
     * <p>You can use getAreaid() to get the value of areaid</p>
     * @param areaid areaid
     */
    public void setAreaid(String areaid) {
        this.areaid = areaid;
    }

    /**
     * Gets the value of pinyin.
     * @return the value of pinyin
     */
    public String getPinyin() {
        return pinyin;
    }

    /**
     * Sets the pinyin.
     * <p>You can use getPinyin() to get the value of pinyin</p>
     * @param pinyin pinyin
     */
    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    /**
     * Gets the value of name.
     * @return the value of name
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name.
     * <p>You can use getName() to get the value of name</p>
     * @param name name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Gets the value of spinyin.
     * @return the value of spinyin
     */
    public String getSpinyin() {
        return spinyin;
    }

    /**
     * Sets the spinyin.
     * <p>You can use getSpinyin() to get the value of spinyin</p>
     * @param spinyin spinyin
     */
    public void setSpinyin(String spinyin) {
        this.spinyin = spinyin;
    }

    /**
     * Gets the value of isLast.
     * @return the value of isLast
     */
    public boolean isLast() {
        return isLast;
    }

    /**
     * Sets the isLast.
     * <p>You can use isLast() to get the value of isLast</p>
     * @param isLast isLast
     */
    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public int compareTo(City another) {
        // Orders by plain String order of the full pinyin, which is case-sensitive. A null pinyin
        // throws.
        return pinyin.compareTo(another.getPinyin());
    }
}
