/*
 * Output form of a click-read page: its image, name, page number, section, auth settings,
 * ordering, thumbnails and a list of compact track entries. clickReadPageDTO2page copies the page
 * fields from a ClickReadPageDTO. addTrack is then called once for each track, converting each
 * ClickReadTrackinfoDTO into a ClickReadTrackinfo and appending it. The factory sets neither
 * thumbnails nor tracks, so these come only from their own setters or addTrack.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClickReadPage extends BaseDTO implements Serializable {

   private static final long serialVersionUID = 1L;

   private Long id;
   private String name;
   private String imgUrl;
   private Integer pageNo;
   private Long sectionId;
   private Long imgResId;
   private String imgResSign;
   private Integer authType;
   private String authVal;
   private Integer orders;
   private String thumbnails;

   /**
    * Null until the first addTrack or setTracks call.
    */
   private List<ClickReadTrackinfo> tracks;

   public Long getId() {
      return id;
   }

   /**
    * Copies ten page fields one by one, leaving tracks and thumbnails unset for the caller to
    * fill. The source's getImgResIdSign feeds imgResSign, the only pair whose names differ. A null
    * argument throws NullPointerException on the first getter call.
    */
   public static ClickReadPage clickReadPageDTO2page(ClickReadPageDTO clickReadPageDTO) {
      ClickReadPage page = new ClickReadPage();
      page.setId(clickReadPageDTO.getId());
      page.setImgUrl(clickReadPageDTO.getImgUrl());
      page.setName(clickReadPageDTO.getName());
      page.setPageNo(clickReadPageDTO.getPageNo());
      page.setSectionId(clickReadPageDTO.getSectionId());
      page.setImgResId(clickReadPageDTO.getImgResId());
      page.setImgResSign(clickReadPageDTO.getImgResIdSign());
      page.setAuthType(clickReadPageDTO.getAuthType());
      page.setAuthVal(clickReadPageDTO.getAuthVal());
      page.setOrders(clickReadPageDTO.getOrders());
      return page;

   }

   public Integer getAuthType() {
      return authType;
   }

   public void setAuthType(Integer authType) {
      this.authType=authType;
   }

   public String getAuthVal() {
      return authVal;
   }

   public void setAuthVal(String authVal) {
      this.authVal=authVal;
   }

   public String getImgUrl() {
      return imgUrl;
   }

   public void setImgUrl(String imgUrl) {
      this.imgUrl=imgUrl;
   }

   public void setId(Long id) {
      this.id=id;
   }

   public String getName() {
      return name;
   }

   public void setName(String name) {
      this.name=name;
   }

   public Integer getPageNo() {
      return pageNo;
   }

   public void setPageNo(Integer pageNo) {
      this.pageNo=pageNo;
   }

   public Long getSectionId() {
      return sectionId;
   }

   public void setSectionId(Long sectionId) {
      this.sectionId=sectionId;
   }

   public List<ClickReadTrackinfo> getTracks() {
      return tracks;
   }

   public void setTracks(List<ClickReadTrackinfo> tracks) {
      this.tracks=tracks;
   }

   public Integer getOrders() {
      return orders;
   }

   public void setOrders(Integer orders) {
      this.orders=orders;
   }

   public Long getImgResId() {
      return imgResId;
   }

   public void setImgResId(Long imgResId) {
      this.imgResId=imgResId;
   }

   /**
    * Creates the list on first use, then maps the DTO's long getter names onto the short setters.
    * Bottom, left, right and top distances go to B, L, R and T, play start and end go to Ps and
    * Pe, and resource type, original text and translation go to Type, Text and Trans. Each call
    * appends a new entry, so passing the same DTO twice adds it twice, and a null DTO throws
    * NullPointerException after the list has been created.
    */
   public void addTrack(ClickReadTrackinfoDTO clickReadTrackinfoDTO) {
      if (tracks==null) {
         tracks=new ArrayList<ClickReadTrackinfo>();
      }
      ClickReadTrackinfo trackinfo=new ClickReadTrackinfo();
      trackinfo.setB(clickReadTrackinfoDTO.getBottomDistance());
      trackinfo.setId(clickReadTrackinfoDTO.getId());
      trackinfo.setL(clickReadTrackinfoDTO.getLeftDistance());
      trackinfo.setPe(clickReadTrackinfoDTO.getPlayEnd());
      trackinfo.setPs(clickReadTrackinfoDTO.getPlayStart());
      trackinfo.setR(clickReadTrackinfoDTO.getRightDistance());
      trackinfo.setT(clickReadTrackinfoDTO.getTopDistance());
      trackinfo.setUrl(clickReadTrackinfoDTO.getUrl());
      trackinfo.setResId(clickReadTrackinfoDTO.getResId());
      trackinfo.setResSign(clickReadTrackinfoDTO.getResIdSign());
      trackinfo.setType(clickReadTrackinfoDTO.getResType());
      trackinfo.setText(clickReadTrackinfoDTO.getOriginalText());
      trackinfo.setTrans(clickReadTrackinfoDTO.getTranslation());

      tracks.add(trackinfo);
   }

   public String getImgResSign() {
      return imgResSign;
   }

   public void setImgResSign(String imgResSign) {
      this.imgResSign=imgResSign;
   }

   public String getThumbnails() {
      return thumbnails;
   }

   public void setThumbnails(String thumbnails) {
      this.thumbnails=thumbnails;
   }
}
