/*
 * Parses a DEX text message by sending each line to a command chosen by the line's first field.
 * The constructor registers one instance of each command under its getCode() value. parse splits
 * the message on CRLF, skips blank lines and splits each trimmed line on '*'. It then hands the
 * fields, the shared DeliveryMessage2 result and a single ParseState to the matching command.
 * Lines whose leading field has no registered command are ignored.
 */
package com.bridelin.zenlaro.client.edi;

import com.bridelin.zenlaro.client.protocol.command.Command;
import com.bridelin.zenlaro.client.protocol.command.DxsCommand;
import com.bridelin.zenlaro.client.protocol.command.G72Command;
import com.bridelin.zenlaro.client.protocol.command.G72DetailCommand;
import com.bridelin.zenlaro.client.protocol.command.G82Command;
import com.bridelin.zenlaro.client.protocol.command.G83Command;
import com.bridelin.zenlaro.client.protocol.command.G84Command;
import com.bridelin.zenlaro.client.protocol.command.G85Command;
import com.bridelin.zenlaro.client.protocol.command.G86Command;
import com.bridelin.zenlaro.client.protocol.command.G87Command;
import com.bridelin.zenlaro.client.protocol.command.G88Command;
import com.bridelin.zenlaro.client.protocol.command.G89Command;
import com.bridelin.zenlaro.client.protocol.command.LeCommand;
import com.bridelin.zenlaro.client.protocol.command.LsCommand;
import com.bridelin.zenlaro.client.protocol.command.N9Command;
import com.bridelin.zenlaro.client.protocol.command.ParseState;
import com.bridelin.zenlaro.client.protocol.command.StCommand;
import com.bridelin.util.StringUtils2;

import java.util.HashMap;

public final class SegmentRegistry implements EdiConstants {

	/**
	 * Maps a segment code to its handling Command; the same instances serve every parse call on
	 * this registry.
	 */
	HashMap segmentHandlers;

	public SegmentRegistry () {
		segmentHandlers = new HashMap();
		Command [] cmds = new Command [] {
				new DxsCommand(), new StCommand(), 
				new G82Command(), new N9Command(), 
				new LeCommand(), new LsCommand(), 
				new G83Command(), new G72Command(), 
				new G72DetailCommand(), new G84Command(), 
				new G86Command(), new G87Command(), 
				new G85Command(), new G89Command(),
				new G88Command()
		};
		// If two commands report the same code, the later one in the array replaces the earlier
		// one.
		for(int i = 0 ; i < cmds.length ; i++) {
			segmentHandlers.put(cmds[i].getCode(), cmds[i]);
		}
	}

	public final DeliveryMessage2 parse(final String dexMessage) {
		DeliveryMessage2 dm = new DeliveryMessage2();
		// One ParseState is passed to every command for this message, so whatever one line leaves
		// in it is visible when the next line is handled.
		ParseState state = new ParseState();
		
		String [] lines = StringUtils2.split(dexMessage, "\r\n");

		for(int i = 0; i < lines.length; i++) {
			String l = lines[i];
			if(l == null || l.trim().equals("")) {continue;}
			String [] segments = StringUtils2.split(l.trim(), "*");

			// Example: the line "ST*895*0001" splits into ST, 895 and 0001, and the command
			// registered under ST receives all three fields.
			if(segmentHandlers.containsKey(segments[0])) {
				Command cmd = (Command) segmentHandlers.get(segments[0]);
				cmd.apply(segments, dm, state);
			}
		}
		return dm;
	}
}
