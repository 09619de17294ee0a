package com.pelterix.common.types;

import java.io.Serializable;

/**
 * The boxed fields can be null, which tells "not sent" apart from zero or false.
 */
public class ReceiptInfo extends BaseResponse implements Serializable {
    @j7.c_2("a")
    public String code;
    @j7.c_2("b")
    public String label;
    @j7.c_2("c")
    public long timestamp;
    @j7.c_2("d")
    public String reference;
    @j7.c_2("e")
    public String terminalName;
    @j7.c_2("f")
    public String operatorName;
    @j7.c_2("g")
    public int location;
    @j7.c_2("h")
    public String header;
    @j7.c_2("i")
    public String text;
    @j7.c_2("j")
    public String footer;
    @j7.c_2("k")
    public int copies;
    @j7.c_2("l")
    public int width;
    @j7.c_2("m")
    public int height;
    @j7.c_2("n")
    public Boolean printEnabled;
    @j7.c_2("o")
    public Double latitude;
    @j7.c_2("p")
    public Double longitude;
    @j7.c_2("q")
    public Integer pageCount;
    @j7.c_2("r")
    public Short rotation;
    @j7.c_2("s")
    public String footerNote;
    @j7.c_2("t")
    public String qrData;
    
    /**
     * Splits on each single space. A null text throws, and "a  b" gives ["a", "", "b"].
     */
    public String[] splitText() {
        return text.split(" ");
    }
}
