package com.bridelin.zenlaro.client.g.c.answer;

/**
 * <strong>OptionKind</strong> pairs a label with a kind classifier; the kind also determines the arity.
 * Unknown kinds fall back to kind 0 with arity 1.
 */
public final class OptionKind {
    private byte kind;
    private byte arity;
    public String label;
    
    public OptionKind(byte kind, String label) {
        this.label = label;
        // Kinds 0, 3, 4 and 5 take arity 1, kind 1 takes arity 2 and kind 2 takes arity 3.
        switch (kind) {
        case 0:
        case 3: case 4:
        case 5:
            this.arity = 1;
            this.kind  = kind;
            break;
        case 1:
            this.arity = 2;
            this.kind  = kind;
            break;
        case 2:
            this.arity = 3;
            this.kind  = kind;
            break;
        // Any other value, such as 7 or -1, is stored as kind 0, so the kind and arity always
        // agree.
        default:
            this.arity = 1;
            this.kind  = 0;
            break;
        }
    }
}
