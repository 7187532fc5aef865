package com.valrevio.personalcenter.model;

import java.util.List;

/**
 * A province of the region picker (the city.json asset): its name and its cities, each with its
 * areas. Two provinces are equal when their names are, so a province can be looked up by name.
 */
public class CityModel {

    private String name;
    private List<CityBean> city;

    /**
     * A city of a province and the names of its areas.
     */
    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<String> getArea() {
            return area;
        }

        public void setArea(List<String> area) {
            this.area = area;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getCity() {
        return city;
    }

    public void setCity(List<CityBean> city) {
        this.city = city;
    }

    /**
     * The text the picker shows for the province.
     */
    public String getPickerViewText() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CityModel)) {
            return false;
        }
        CityModel other = (CityModel) o;
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
