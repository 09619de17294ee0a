package imageformat;

/**
 * Supported image formats
 * 支持的图片格式
 */
public enum ImageFormat {
     // JPG
     JPG,  
     // GIF
     GIF,   
     // PNG
     PNG, 
     // BMP
     BMP,  
}
