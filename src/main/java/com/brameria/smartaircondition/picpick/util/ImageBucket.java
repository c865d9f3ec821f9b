/*
 * Groups images under one directory name, holding its image count and list.
 */
package com.brameria.smartaircondition.picpick.util;

import java.util.List;

/*
 * 封装图片列表，包含目录名，图片数量 
 */  
 public class ImageBucket {  
     public int count = 0;  
     public String bucketName;  
     public List<ImageItem> imageList; 
 }
