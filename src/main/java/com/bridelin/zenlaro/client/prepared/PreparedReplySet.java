/*
 * Stores PreparedReply objects by their getKey value and keeps the table passed at construction in
 * initialTable. Lookups work by exact key, by id plus client key (built into the same key format),
 * or by id alone with a linear scan. A later reply with the same key replaces an earlier one.
 */
package com.bridelin.zenlaro.client.prepared;

import com.bridelin.util.StringUtils2;

import java.util.Enumeration;
import java.util.Hashtable;

public final class PreparedReplySet {

    public final Hashtable repliesByKey = new Hashtable();

	public final Hashtable initialTable;

    public PreparedReplySet(Hashtable pidtext) {
    	this.initialTable=pidtext;
    } 

    public PreparedReplySet(Hashtable pidtext, PreparedReply[] repliesP) {
        this(pidtext);
        // A null or empty array leaves the set empty. If replies in the array share a key, the
        // last one wins.
        if (repliesP != null && repliesP.length > 0) {
            for (int i = 0, l = repliesP.length; i < l; i++) {
            	 PreparedReply reply = repliesP[i];
                putReply(reply);
            }
        }
    }


    public final PreparedReply findById(short id) {
        PreparedReply res = null;
        
        Enumeration ki = repliesByKey.elements();
        // The values are copied into an array, then scanned. The order is Hashtable enumeration
        // order, so among replies that share an id, the one returned is not fixed.
        PreparedReply[] rs= new PreparedReply[repliesByKey.size()];    
        
        for (int i=0;ki.hasMoreElements();i++){
        	rs[i]=(PreparedReply) ki.nextElement(); 
        }
        for (int i = 0, len = rs.length; i < len; i++) {
            final PreparedReply rl = rs[i];
            if (rl.answerId == id) {
                res = rl;
                break;
            }
        }
        return res;
    }


    public final PreparedReply findByIdAndText(short id, String clientKey) {
        String key = PreparedReply.buildKey(id, clientKey);
        PreparedReply reply = (PreparedReply) repliesByKey.get(key);
        return reply == null ? null : reply;
    }


    public final PreparedReply findByKey(String key) {
        PreparedReply reply = (PreparedReply) repliesByKey.get(key);
        return reply == null ? null : reply;
    }


    public final PreparedReply findByReply(PreparedReply reply) {
        // Matches by key, so it returns the stored reply with the same id and client key, which
        // may be a different object from the one passed in.
        return findByIdAndText(reply.answerId, reply.getClientKey());
    }



    public final void putReply(PreparedReply reply) {
        repliesByKey.put(reply.getKey(), reply);
    }


    public final String getFirstText() {
        // "First" means whatever the Hashtable enumeration yields first, so the result is
        // predictable only when the set holds one reply. An empty set gives null.
        return repliesByKey.isEmpty() ? null
                : StringUtils2.toStringOrNull(((PreparedReply) repliesByKey.elements().nextElement()).replyText);
    }


    @Override
    public final String toString() {
        return repliesByKey.elements().toString();
    }

}
