<?xml version='1.0' encoding='ISO-8859-1' ?>
<helpset version="2.0">
  <title>IDF Builder and SDF Creator Help</title>
  <maps>
    <homeID>using</homeID>
    <mapref location="IDFSDFMap.jhm"/>
  </maps>
  <view>
    <name>TOC</name>
    <label>Contents</label>
    <type>javax.help.TOCView</type>
    <data>IDFSDFTOC.xml</data>
  </view>
</helpset>
