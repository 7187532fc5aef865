/*
 * Query whose id list starts as null and is created on demand by the add methods; setId replaces
 * it with a fresh one-element list, while setIds stores the caller's list object itself.
 */
package com.valrevio.base.sdk.service;

import com.ralriro.entity.QueryBase;

import java.util.ArrayList;
import java.util.List;

public class Query extends QueryBase {

    private List<Long> ids = null;

    @Override
    public List<Long> getIds() {
        return this.ids;
    }

    @Override
    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    @Override
    public void setId(Long id) {
        // Any earlier ids are discarded.
        this.ids = new ArrayList<Long>();
        this.addId(id);
    }

    @Override
    public void addId(Long id) {
        // Lazy creation, so adding works on a new Query without calling setIds first.
        if (this.ids == null) {
            this.ids = new ArrayList<Long>();
        }
        this.ids.add(id);
    }

    @Override
    public void addIds(List<Long> ids) {
        if (this.ids == null) {
            this.ids = new ArrayList<Long>();
        }
        this.ids.addAll(ids);
    }




    /**
     * Demo: prints [1], then [2]; addId(3) then appends to the same list object passed to setIds,
     * giving [2, 3], and finally [2, 3, 4].
     */
    public static void main(String[] args){
        Query query = new Query();
        query.setId(1l);
        System.out.println(query.getIds().toString());

        List<Long> list = new ArrayList<Long>();
        list.add(2l);
        query.setIds(list);
        System.out.println(query.getIds().toString());

        List<Long> list2 = new ArrayList<Long>();
        query.addId(3l);
        System.out.println(query.getIds().toString());

        list2.add(4l);
        query.addIds(list2);
        System.out.println(query.getIds().toString());


    }
}
