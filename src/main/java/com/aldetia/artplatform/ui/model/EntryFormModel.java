/*
 * A mutable bean with one getter and setter per field. Every field starts unset, null for strings,
 * lists and choiceExam and 0 for numbers, and is filled piece by piece through the setters. Being
 * Serializable, the whole object travels as one value, so everything stored in it must be
 * serializable as well or writing it out fails, including choiceExam and the elements of both raw
 * lists.
 */
package com.aldetia.artplatform.ui.model;

import java.io.Serializable;
import java.util.ArrayList;
import com.aldetia.artplatform.ui.home.ChoiceExam;

// Filled sign-up form, passed between the entry form, preview and pay screens
public class EntryFormModel implements Serializable {
    /**
     * The text id sits beside the int bId, whose accessors are named getbId and setbId; the two
     * are set separately.
     */
    private String id;
    private String name;
    private String pinyin;
    private String sex;
    private String birthday;
    private String idcard;
    private String major;
    private String level;
    private String location;
    private String city;
    /**
     * Nothing ties location to locationCode or city to cityCode. Each setter writes a single
     * field, so a caller changing a place must set its name and its code together.
     */
    private String locationCode;
    private String cityCode;
    private String org;
    private String teacher;
    private String adress;
    private String uploadLive;
    private String uploadPic;
    private String alipayUrl;
    private String alipay;
    private String alipayAccount;
    private String deliveryName;
    private String phone;
    private String payWay;
    /**
     * live and pic have setters but no getters, so their values can be stored and serialized but
     * not read back through this class; uploadLive and uploadPic are separate fields.
     */
    private String live;
    private String pic;
    private int bId;
    /**
     * Unset ints read as 0, so a code of 0 looks the same as no choice made.
     */
    private int majorCode;
    private int levelCode;
    private int liveSelect;
    /**
     * A float holds an amount only approximately: 0.1f is stored as about 0.100000001, so format
     * or round it before showing or comparing.
     */
    private float cost;
    /**
     * Raw lists with unchecked elements. The getters hand out the stored list itself, not a copy,
     * so changes made through them change this model.
     */
    private ArrayList certificate;
    private ArrayList uploadCertificate;
    /**
     * A ChoiceExam's id and name are fixed once built, so picking another exam means setting a new
     * ChoiceExam.
     */
    private ChoiceExam choiceExam;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPinyin() { return pinyin; }
    public void setPinyin(String pinyin) { this.pinyin = pinyin; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getIdcard() { return idcard; }
    public void setIdcard(String idcard) { this.idcard = idcard; }
    public String getMajor() { return major; }
    public void setMajor(String major) { this.major = major; }
    public String getLevel() { return level; }
    public void setLevel(String level) { this.level = level; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getLocationCode() { return locationCode; }
    public void setLocationCode(String locationCode) { this.locationCode = locationCode; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getOrg() { return org; }
    public void setOrg(String org) { this.org = org; }
    public String getTeacher() { return teacher; }
    public void setTeacher(String teacher) { this.teacher = teacher; }
    public String getAdress() { return adress; }
    public void setAdress(String adress) { this.adress = adress; }
    public String getUploadLive() { return uploadLive; }
    public void setUploadLive(String uploadLive) { this.uploadLive = uploadLive; }
    public String getUploadPic() { return uploadPic; }
    public void setUploadPic(String uploadPic) { this.uploadPic = uploadPic; }
    public String getAlipayUrl() { return alipayUrl; }
    public void setAlipayUrl(String alipayUrl) { this.alipayUrl = alipayUrl; }
    public String getAlipay() { return alipay; }
    public void setAlipay(String alipay) { this.alipay = alipay; }
    public String getAlipayAccount() { return alipayAccount; }
    public void setAlipayAccount(String alipayAccount) { this.alipayAccount = alipayAccount; }
    public String getDeliveryName() { return deliveryName; }
    public void setDeliveryName(String deliveryName) { this.deliveryName = deliveryName; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getPayWay() { return payWay; }
    public void setPayWay(String payWay) { this.payWay = payWay; }
    public void setLive(String live) { this.live = live; }
    public void setPic(String pic) { this.pic = pic; }
    public int getbId() { return bId; }
    public void setbId(int bId) { this.bId = bId; }
    public int getMajorCode() { return majorCode; }
    public void setMajorCode(int majorCode) { this.majorCode = majorCode; }
    public int getLevelCode() { return levelCode; }
    public void setLevelCode(int levelCode) { this.levelCode = levelCode; }
    public int getLiveSelect() { return liveSelect; }
    public void setLiveSelect(int liveSelect) { this.liveSelect = liveSelect; }
    public float getCost() { return cost; }
    public void setCost(float cost) { this.cost = cost; }
    public ArrayList getCertificate() { return certificate; }
    public void setCertificate(ArrayList certificate) { this.certificate = certificate; }
    public ArrayList getUploadCertificate() { return uploadCertificate; }
    public void setUploadCertificate(ArrayList uploadCertificate) { this.uploadCertificate = uploadCertificate; }
    public ChoiceExam getChoiceExam() { return choiceExam; }
    public void setChoiceExam(ChoiceExam choiceExam) { this.choiceExam = choiceExam; }
}
