-- User search (XEP-0055 with a data form) for the app's friend search (prosody 0.12 module).
--
-- Loaded as the component "search.<host>" (the address the app asks: "search." plus the server's
-- domain). Any logged-in user may ask:
--   get: the search form: FORM_TYPE jabber:iq:search, "search" (the text to look for) and the
--        boolean "Username" (look in the account names; on by default).
--   set: the submitted form; the answer is a result form with the columns "jid" and "Username"
--        and one item per account of the host whose name holds the search text (case does not
--        count, "*" stands for any text), in name order. No text, or Username switched off,
--        finds no one.

local st = require "util.stanza";
local jid_lib = require "util.jid";
local usermanager = require "core.usermanager";

local NS_SEARCH = "jabber:iq:search";
local NS_DATA = "jabber:x:data";

-- the accounts searched are those of the host this component stands under
local user_host = module:get_option_string("app_user_host", (module.host:match("^[^.]+%.(.+)$")));

module:add_feature(NS_SEARCH);
module:add_identity("directory", "user", "User search");

local function search_form(reply)
	return reply:tag("query", { xmlns = NS_SEARCH })
		:tag("x", { xmlns = NS_DATA, type = "form" })
			:text_tag("title", "User search")
			:text_tag("instructions", "Give the text to look for in the account names.")
			:tag("field", { type = "hidden", var = "FORM_TYPE" }):text_tag("value", NS_SEARCH):up()
			:tag("field", { type = "text-single", var = "search", label = "Search" }):tag("required"):up():up()
			:tag("field", { type = "boolean", var = "Username", label = "Username" }):text_tag("value", "1"):up()
		:up():up();
end

-- the submitted fields: var -> first value
local function submitted(form)
	local values = {};
	for field in form:childtags("field") do
		local value = field:get_child_text("value");
		if field.attr.var and value then
			values[field.attr.var] = value;
		end
	end
	return values;
end

local function is_true(value)
	return value == "1" or value == "true";
end

-- the search text as a pattern matching anywhere in a lower-case name
local function pattern_of(text)
	local pattern = text:lower():gsub("[%^%$%(%)%%%.%[%]%+%-%?]", "%%%0"):gsub("%*", ".*");
	return pattern;
end

module:hook("iq-get/host/" .. NS_SEARCH .. ":query", function (event)
	local origin, stanza = event.origin, event.stanza;
	origin.send(search_form(st.reply(stanza)));
	return true;
end);

module:hook("iq-set/host/" .. NS_SEARCH .. ":query", function (event)
	local origin, stanza = event.origin, event.stanza;
	local form = stanza.tags[1]:get_child("x", NS_DATA);
	if not form then
		origin.send(st.error_reply(stanza, "modify", "bad-request", "Send the search form"));
		return true;
	end
	local values = submitted(form);
	local text = values["search"];
	local found = {};
	if text and text ~= "" and is_true(values["Username"] or "1") then
		local pattern = pattern_of(text);
		for username in usermanager.users(user_host) do
			if username:lower():find(pattern) then
				found[#found + 1] = username;
			end
		end
		table.sort(found);
	end
	local reply = st.reply(stanza):tag("query", { xmlns = NS_SEARCH })
		:tag("x", { xmlns = NS_DATA, type = "result" })
			:tag("field", { type = "hidden", var = "FORM_TYPE" }):text_tag("value", NS_SEARCH):up()
			:tag("reported")
				:tag("field", { var = "jid", label = "JID", type = "jid-single" }):up()
				:tag("field", { var = "Username", label = "Username", type = "text-single" }):up()
			:up();
	for _, username in ipairs(found) do
		reply:tag("item")
			:tag("field", { var = "jid" }):text_tag("value", jid_lib.join(username, user_host)):up()
			:tag("field", { var = "Username" }):text_tag("value", username):up()
		:up();
	end
	origin.send(reply);
	return true;
end);
