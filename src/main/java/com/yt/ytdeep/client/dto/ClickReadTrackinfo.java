/*
 * Holds one click-read track entry: four float offsets, two integer positions, the text and its
 * translation, a URL and resource identifiers. The static factory builds an instance from a
 * ClickReadTrackinfoDTO by copying fields across under shorter names; BaseDTO and Serializable
 * come from the class declaration.
 */
package com.yt.ytdeep.client.dto;

import com.ralriro.entity.dataobject.BaseDTO;

import java.io.Serializable;

public class ClickReadTrackinfo extends BaseDTO implements Serializable
{    
	private static final long serialVersionUID = 1L;

	/**
	 * Returns null for a null DTO, otherwise a new instance with every field copied except
	 * resSign. Several fields change name on the way: resType becomes type, originalText becomes
	 * text and translation becomes trans.
	 */
	public static ClickReadTrackinfo clickReadTrackinfoDTO2ClickReadTrackinfo(ClickReadTrackinfoDTO crtDTO)
    {
        if(crtDTO == null){return null;}
        else
        {
            ClickReadTrackinfo crt = new ClickReadTrackinfo();
            
            // The four distances map to single letters: bottom to b, left to l, right to r and top
            // to t; playStart and playEnd become ps and pe.
            crt.setB(crtDTO.getBottomDistance());
            crt.setId(crtDTO.getId());
            crt.setL(crtDTO.getLeftDistance());
            crt.setPe(crtDTO.getPlayEnd());
            crt.setPs(crtDTO.getPlayStart());
            crt.setR(crtDTO.getRightDistance());
            crt.setT(crtDTO.getTopDistance());
            crt.setUrl(crtDTO.getUrl());
            crt.setResId(crtDTO.getResId());
            crt.setType(crtDTO.getResType());
            crt.setText(crtDTO.getOriginalText());
            crt.setTrans(crtDTO.getTranslation());
            
            
            return crt;
        }
    }
    
    
    /**
     * Unlike the other fields, text, trans, resId and url keep their names apart from the
     * shortening of translation to trans.
     */
    private String text;
    private String trans;
    private Long resId;
    private Float t;
    private Long id;
    private String url;
    private Integer ps;
    private Integer pe;
    private Float l;
    private Float b;
    private Float r;
    /**
     * The factory never sets resSign, so it stays null unless setResSign is called afterwards.
     */
    private String resSign;
    /**
     * Receives the DTO's resType, not a separate type value.
     */
    private Integer type;
    
    public String getText()
    {
        return text;
    }
    public void setText(String text)
    {
        this.text = text;
    }
    public String getTrans()
    {
        return trans;
    }
    public void setTrans(String trans)
    {
        this.trans = trans;
    }
    public Long getResId()
    {
        return resId;
    }
    public void setResId(Long resId)
    {
        this.resId = resId;
    }
    public Long getId()
    {
        return id;
    }
    public void setId(Long id)
    {
        this.id = id;
    }
    public String getUrl()
    {
        return url;
    }
    public void setUrl(String url)
    {
        this.url = url;
    }
    public Integer getPs()
    {
        return ps;
    }
    public void setPs(Integer ps)
    {
        this.ps = ps;
    }
    public Integer getPe()
    {
        return pe;
    }
    public void setPe(Integer pe)
    {
        this.pe = pe;
    }
    public Float getL()
    {
        return l;
    }
    public void setL(Float l)
    {
        this.l = l;
    }
    public Float getT()
    {
        return t;
    }
    public void setT(Float t)
    {
        this.t = t;
    }
    public Float getR()
    {
        return r;
    }
    public void setR(Float r)
    {
        this.r = r;
    }
    public Float getB()
    {
        return b;
    }
    public void setB(Float b)
    {
        this.b = b;
    }


    public String getResSign()
    {
        return resSign;
    }


    public void setResSign(String resSign)
    {
        this.resSign = resSign;
    }


    public Integer getType()
    {
        return type;
    }


    public void setType(Integer type)
    {
        this.type = type;
    }
    
}
