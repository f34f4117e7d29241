/*
 * Turns an incoming intent into a command-line style argument array. The first element is the
 * lower-cased action with a dash prefix, followed by a participant id and secret, category names
 * or an id, depending on the action. When a required extra is absent, only the action argument is
 * returned. Unknown actions, a null intent and any exception during parsing all give null.
 */
package com.zenlaro.client.android.app;

import android.content.Intent;

import com.bridelin.util.StringUtils2;

public final class IntentArgsParser
{
	public static String[] buildArgs(Intent intent)
	{
		try
		{
			if (null != intent)
			{
				// toLowerCase on a null action throws, and the catch below turns that into a null
				// result.
				String action = intent.getAction().toLowerCase();

				if (null != action)
				{
					if (action.equalsIgnoreCase("register"))
					{
						// getLong gives 0 for an absent id, which counts as missing. For example,
						// an intent with only sp_participantSecret returns just {"-register"}. A
						// null extras bundle throws and ends in null.
						Long participantId = intent.getExtras().getLong("sp_participantId");
						String participantSecret = intent.getExtras().getString("sp_participantSecret");
						if (!((participantId == 0) || (participantSecret == null)))
							return new String[]{withDashPrefix(action), participantId.toString(), participantSecret};
						else
							return new String[]{withDashPrefix(action)};
					}
					else if (action.equalsIgnoreCase("sync") || action.equalsIgnoreCase("syncsilent") ||
							action.equalsIgnoreCase("start") || action.equalsIgnoreCase("options") || action.equalsIgnoreCase("info"))
					return new String[]{withDashPrefix(action)};
					else if(action.equalsIgnoreCase("registersyncsilent"))
					{
						Long participantId = intent.getExtras().getLong("sp_participantId");
						String participantSecret = intent.getExtras().getString("sp_participantSecret");
						if (!((participantId == 0) || (participantSecret == null)))
							return new String[]{withDashPrefix(action), participantId.toString(), participantSecret};
						else
							return new String[]{withDashPrefix(action)};
					}
					else if (action.equalsIgnoreCase("category") || action.equalsIgnoreCase("categoryforce"))
					{
						// For example, action CATEGORY with sp_category set to "news" gives
						// {"-category", "news"}.
						String[] categories = getCategories(intent);

						if (categories == null)
							return new String[]{withDashPrefix(action)};
						String[] args = new String[categories.length + 1];
						args[0] = withDashPrefix(action);
						for (int i = 1; i < args.length; i++)
							args[i] = categories[i - 1];
						return args;
					}
					else if (action.equalsIgnoreCase("registercategory") || action.equalsIgnoreCase("registercategoryforce"))
					{
						Long participantId = intent.getExtras().getLong("sp_participantId");
						String participantSecret = intent.getExtras().getString("sp_participantSecret");
						String[] categories = getCategories(intent);

						if ((participantId == 0) || (participantSecret == null) || (categories == null) )
							return new String[]{withDashPrefix(action)};
						// The layout is action, id, secret, then every category, so two categories
						// give an array of five.
						String[] args = new String[categories.length + 3];
						args[0] = withDashPrefix(action);
						args[1] = participantId.toString();
						args[2] = participantSecret;
						for (int i = 3; i < args.length; i++)
							args[i] = categories[i - 3];
						return args;
					}
					else if (action.equalsIgnoreCase("execute") || action.equalsIgnoreCase("executeforce"))
					{
						// The id is read straight from the intent with 0 as the default, and zero
						// yields only the action.
						Integer moveletId = intent.getIntExtra("sp_moveletId", 0);
						if(moveletId == 0)
							return new String[]{withDashPrefix(action)};
						else
							return new String[]{withDashPrefix(action), moveletId.toString()};

					}
					else if (action.equalsIgnoreCase("registerexecute") || action.equalsIgnoreCase("registerexecuteforce"))
					{
						Long participantId = intent.getExtras().getLong("sp_participantId");
						String participantSecret = intent.getExtras().getString("sp_participantSecret");
						Integer moveletId = intent.getExtras().getInt("sp_moveletId");
						if ((participantId == 0) || (participantSecret == null) || (moveletId == null) )
							return new String[]{withDashPrefix(action)};
						else
							return new String[]{withDashPrefix(action), participantId.toString(), participantSecret, moveletId.toString()};
					}
				}
			}
		}
		catch (Exception e)
		{
		}
		return null;
	}

	/**
	 * A blank action throws, which buildArgs turns into a null result.
	 */
	private static String withDashPrefix(String text) throws Exception
	{
		if (StringUtils2.isBlank(text))
			throw new Exception();
		else
			return "-" + text;
	}
	
	/**
	 * A single string under sp_category takes precedence over a string array under the same key.
	 * If neither is present, the result is null.
	 */
	private static String[] getCategories(Intent intent)
	{
		if (null != intent)
        {
            String[] categories;

            String category = intent.getExtras().getString("sp_category");
            String[] categoryArray = intent.getExtras().getStringArray("sp_category");

            if (category != null)
            {
                categories = new String[1];
                categories[0] = category;
                return categories;
            }
            if (categoryArray != null)
            {
                return categoryArray;
            }
        }

		return null;
	}
}
