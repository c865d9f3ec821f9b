-- What the app needs from its XMPP server beyond standard XMPP (prosody 0.12 module).
--
-- Loaded on the VirtualHost (user ids, group requests, login names) and on the MUC component
-- (group requests sent to a room, the room configuration fields the app submits).
--
-- 1. User ids: each account gets a numeric id when it registers in-band (or, for an account made
--    another way, the first time its id is asked for). Ids count up from 10001 and never change.
--    Asked with <iq type="get"><query xmlns="com:userinfo:service"/><UserInfoService>
--    <GetUserId username="NAME"/></UserInfoService></iq> (the app sends the request beside the
--    query, not inside it; both forms are taken). Answer:
--    <query xmlns="com:userinfo:service"><UserInfoService><GetUserId username="NAME" userid="10001"/>
--    </UserInfoService></query>.
-- 2. Group requests: <query xmlns="com:ucgroups:service" ttype="N"> with child elements jid, gname,
--    inviterjids, deletejid, doremovejid, newgroupname, gnickname, gnumbers. Groups are the rooms of
--    the MUC component; a user belongs to a room when it has an affiliation (owner, admin, member).
--      1   groups of jid (default: the sender): <group jid= name= naturalname= maxusers=/>...
--      2   members of room gname: <member jid= nickname= affiliation=/>...
--      4   make each of inviterjids (comma separated) a member of gname and send it an invitation
--      6   take deletejid out of gname (the sender itself: leave; else the sender must be owner/admin)
--      100 (sent to the room) members of that room, as in 2
--      101 (sent to the room) rename the room to newgroupname
--      102 nickname gnickname of member deletejid in gname; gnumbers is the group's member limit
--    Only the node part of gname, jid, deletejid and inviterjids counts: rooms are on the MUC
--    component, users on its parent host. Changes (4, 6, 101, 102) need the sender to belong to the
--    room. Every answer, error answers too, carries <query xmlns="com:ucgroups:service" ttype="N">.
--    A member taken out by another (6) is told so by a message from the room (type normal, body
--    {"doJid": remover, "groupJid": room, "tagetJids": member, "type": "6"}), which the app's open
--    group chat reads.
-- 2b. Group messages: the app writes to a group with a chat message (not groupchat) to the room's
--    bare jid; the room hands a copy to every other member, from room@conference/<sender's account>,
--    kept offline for members who are away. Only members may write.
-- 3. Login names: SASL PLAIN with "account@domain" as the name, where domain is this host, logs in
--    as "account" (prosody's own PLAIN refuses a name with "@").
-- 4. Signing in elsewhere: a session replaced by a new one of the same account and resource is
--    closed with a stream error that holds only <conflict/>, no <text/> (Smack 3.2.1, which the
--    app uses, names the error after its last element, and the app looks for "conflict").

local st = require "util.stanza";
local jid_lib = require "util.jid";
local encodings = require "util.encodings";
local filters = require "util.filters";
local usermanager = require "core.usermanager";
local json = require "util.json";

local base64 = encodings.base64;
local nodeprep = encodings.stringprep.nodeprep;
local nameprep = encodings.stringprep.nameprep;
local jid_bare, jid_join, jid_split = jid_lib.bare, jid_lib.join, jid_lib.split;

local NS_USERINFO = "com:userinfo:service";
local NS_GROUPS = "com:ucgroups:service";
local FIRST_USER_ID = 10001;

local is_component = module:get_host_type() == "component";
-- rooms live on the MUC host, users on the host above it
local muc_host = is_component and module.host
	or module:get_option_string("app_muc_host", "conference." .. module.host);
local user_host = is_component and module:get_option_string("app_user_host", (module.host:match("^[^.]+%.(.+)$")))
	or module.host;

local function muc_api()
	local host = prosody.hosts[muc_host];
	return host and host.modules.muc;
end

-- "node", "node@any" or "node@any/res" -> nodeprepped node
local function node_of(s)
	if not s then return nil; end
	local node = s:match("^%s*([^@/]+)");
	return node and nodeprep(node);
end

local function user_jid(s)
	local node = node_of(s);
	return node and jid_join(node, user_host);
end

local function room_of(gname)
	local node = node_of(gname);
	local api = muc_api();
	if not node or not api then return nil; end
	local room = api.get_room_from_jid(jid_join(node, muc_host));
	if room and room._data.destroyed then return nil; end
	return room;
end

local belongs = { owner = true, admin = true, member = true };

---------------------------------------------------------------------------------------------------
-- Group requests

local function groups_reply(stanza, ttype)
	return st.reply(stanza):tag("query", { xmlns = NS_GROUPS, ttype = ttype });
end

local function groups_error(stanza, ttype, err_type, condition, text)
	local reply = st.error_reply(stanza, err_type, condition, text);
	reply:reset():tag("query", { xmlns = NS_GROUPS, ttype = ttype }):up();
	return reply;
end

local function field(query, name)
	local tag = query:get_child(name);
	if not tag then
		-- the children may carry no namespace of their own
		for _, child in ipairs(query.tags) do
			if child.name == name then tag = child; break; end
		end
	end
	local text = tag and tag:get_text();
	if text == "" then return nil; end
	return text;
end

local function add_members(reply, room)
	for jid, affiliation, data in room:each_affiliation() do
		if belongs[affiliation] then
			reply:tag("member", {
				jid = jid;
				nickname = data and data.reserved_nickname or nil;
				affiliation = affiliation;
			}):up();
		end
	end
end

-- The MUC tells the occupants of an affiliation change of a user who is not in the room with a
-- message from the room (XEP-0045 example 195); the app takes any such message in its open group
-- chat for the notice that it was removed, so the changes made here are not told that way.
local function set_affiliation_quietly(room, jid, affiliation, reason)
	room.broadcast = function(self, stanza, cond_func)
		if stanza.name ~= "message" then
			return getmetatable(self).__index.broadcast(self, stanza, cond_func);
		end
	end
	local done, ok, err_type, condition = pcall(room.set_affiliation, room, true, jid, affiliation, reason);
	room.broadcast = nil;
	if not done then error(ok); end
	return ok, err_type, condition;
end

local function count_members(room)
	local n = 0;
	for _, affiliation in room:each_affiliation() do
		if belongs[affiliation] then n = n + 1; end
	end
	return n;
end

local function list_groups(stanza, ttype, who)
	local api = muc_api();
	if not api then
		return groups_error(stanza, ttype, "cancel", "service-unavailable", "No group service");
	end
	local reply = groups_reply(stanza, ttype);
	for room in api.all_rooms() do
		if not room._data.destroyed and belongs[room:get_affiliation(who)] then
			reply:tag("group", {
				jid = room.jid;
				name = (jid_split(room.jid));
				naturalname = room:get_name();
				maxusers = room._data.app_max_users;
			}):up();
		end
	end
	return reply;
end

local function invite(stanza, ttype, room, actor, inviterjids)
	local targets = {};
	for item in (inviterjids or ""):gmatch("[^,]+") do
		local target = user_jid(item);
		if target and target ~= actor then
			targets[#targets + 1] = target;
		end
	end
	local max = tonumber(room._data.app_max_users);
	if max then
		local total = count_members(room);
		for _, target in ipairs(targets) do
			if not belongs[room:get_affiliation(target)] then total = total + 1; end
		end
		if total > max then
			return groups_error(stanza, ttype, "wait", "resource-constraint", "The group is full");
		end
	end
	for _, target in ipairs(targets) do
		-- members already in the group (the app lists them with the new ones) are left as they are
		if not belongs[room:get_affiliation(target)] then
			local ok, err_type, condition = set_affiliation_quietly(room, target, "member");
			if not ok then
				return groups_error(stanza, ttype, err_type, condition);
			end
			-- mediated invitation (XEP-0045), kept offline for users who are away
			module:send(st.message({ from = room.jid, to = target })
			:tag("x", { xmlns = "http://jabber.org/protocol/muc#user" })
				:tag("invite", { from = actor })
					:text_tag("reason", room:get_name() or ""):up()
				:up():up()
			:tag("x", { xmlns = "jabber:x:conference", jid = room.jid }):up());
		end
	end
	return groups_reply(stanza, ttype);
end

local function kick_occupants(room, bare)
	for nick, occupant in room:each_occupant() do
		if occupant.bare_jid == bare then
			room:set_role(true, nick, "none", "Removed from the group");
		end
	end
end

local function remove(stanza, ttype, room, actor, deletejid)
	local target = user_jid(deletejid);
	if not target then
		return groups_error(stanza, ttype, "modify", "bad-request", "No member given");
	end
	local target_affiliation = room:get_affiliation(target);
	if not belongs[target_affiliation] then
		return groups_error(stanza, ttype, "cancel", "item-not-found", "Not a member of the group");
	end
	if target ~= actor then
		local actor_affiliation = room:get_affiliation(actor);
		if not (actor_affiliation == "owner" or (actor_affiliation == "admin" and target_affiliation == "member")) then
			return groups_error(stanza, ttype, "cancel", "not-allowed", "Only the group's owner can remove members");
		end
	elseif target_affiliation == "owner" then
		-- the last owner leaving hands the group to another member, or ends it
		local other_owner, successor;
		for jid, affiliation in room:each_affiliation() do
			if jid ~= target then
				if affiliation == "owner" then other_owner = jid;
				elseif belongs[affiliation] and not successor then successor = jid; end
			end
		end
		if not other_owner then
			if not successor then
				room:destroy(nil, "The last member left the group");
				return groups_reply(stanza, ttype);
			end
			set_affiliation_quietly(room, successor, "owner");
		end
	end
	local ok, err_type, condition = set_affiliation_quietly(room, target, "none", "Removed from the group");
	if not ok then
		return groups_error(stanza, ttype, err_type, condition);
	end
	if target ~= actor then
		module:send(st.message({ from = room.jid, to = target, type = "normal" })
			:text_tag("body", json.encode({ doJid = actor, groupJid = room.jid, tagetJids = target, type = ttype })));
	end
	kick_occupants(room, target);
	return groups_reply(stanza, ttype);
end

local function set_nickname(stanza, ttype, room, member, nickname, max_users)
	local target = user_jid(member);
	if not target or not belongs[room:get_affiliation(target)] then
		return groups_error(stanza, ttype, "cancel", "item-not-found", "Not a member of the group");
	end
	room:set_affiliation_data(target, "reserved_nickname", nickname);
	room._reserved_nicks = nil; -- the MUC's cache of reserved nicknames
	if tonumber(max_users) then
		room._data.app_max_users = tostring(math.floor(tonumber(max_users)));
		room:save(true);
	end
	return groups_reply(stanza, ttype);
end

-- room: the room the stanza was sent to, if any
local function handle_groups(event, room)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local ttype = query.attr.ttype or "";
	local actor = jid_bare(stanza.attr.from);
	local gname = field(query, "gname");
	if not room and gname then
		room = room_of(gname);
	end
	local reply;
	if ttype == "1" then
		local who = user_jid(field(query, "jid")) or actor;
		reply = list_groups(stanza, ttype, who);
	elseif not room then
		reply = groups_error(stanza, ttype, "cancel", "item-not-found", "No such group");
	elseif ttype == "2" or ttype == "100" then
		reply = groups_reply(stanza, ttype);
		add_members(reply, room);
	elseif not belongs[room:get_affiliation(actor)] then
		reply = groups_error(stanza, ttype, "auth", "forbidden", "Not a member of the group");
	elseif ttype == "4" then
		reply = invite(stanza, ttype, room, actor, field(query, "inviterjids"));
	elseif ttype == "6" then
		reply = remove(stanza, ttype, room, actor, field(query, "deletejid"));
	elseif ttype == "101" then
		room:set_name(field(query, "newgroupname"));
		room:save(true);
		reply = groups_reply(stanza, ttype);
	elseif ttype == "102" then
		reply = set_nickname(stanza, ttype, room, field(query, "deletejid"), field(query, "gnickname"),
			field(query, "gnumbers"));
	else
		reply = groups_error(stanza, ttype, "modify", "bad-request", "Unknown ttype");
	end
	origin.send(reply);
	return true;
end

if is_component then
	-- requests sent to a room (100, 101, and any other ttype about that room)
	module:hook("iq/bare/" .. NS_GROUPS .. ":query", function(event)
		local room = room_of(event.stanza.attr.to);
		if not room then
			event.origin.send(groups_error(event.stanza, event.stanza.tags[1].attr.ttype or "", "cancel",
				"item-not-found", "No such group"));
			return true;
		end
		return handle_groups(event, room);
	end);

	-- Group messages (2b): a chat message to the room goes to each other member
	module:hook("message/bare", function(event)
		local origin, stanza = event.origin, event.stanza;
		if stanza.attr.type ~= "chat" then return; end
		local room = room_of(stanza.attr.to);
		if not room then return; end -- the MUC answers
		local sender = jid_bare(stanza.attr.from);
		if not belongs[room:get_affiliation(sender)] then
			origin.send(st.error_reply(stanza, "auth", "forbidden", "Not a member of the group"));
			return true;
		end
		local from = room.jid .. "/" .. (jid_split(sender));
		for member, affiliation in room:each_affiliation() do
			if belongs[affiliation] and member ~= sender then
				local copy = st.clone(stanza);
				copy.attr.from, copy.attr.to = from, member;
				module:send(copy);
			end
		end
		return true;
	end, 10);

	-- The app's room configuration form also sets these fields; offer them so it is accepted.
	module:hook("muc-config-form", function(event)
		local room, form = event.room, event.form;
		local owners = {};
		for jid in room:each_affiliation("owner") do owners[#owners + 1] = jid; end
		table.insert(form, { name = "muc#roomconfig_roomowners", type = "jid-multi", label = "Room owners",
			value = owners });
		table.insert(form, { name = "muc#roomconfig_allowinvites", type = "boolean",
			label = "Allow members to invite new members", value = room:get_allow_member_invites() });
		table.insert(form, { name = "muc#roomconfig_passwordprotectedroom", type = "boolean",
			label = "Password protected", value = room:get_password() ~= nil });
		-- what this server does, whatever is submitted: no room logs, nick changes and
		-- nickname registration allowed
		table.insert(form, { name = "muc#roomconfig_enablelogging", type = "boolean",
			label = "Log room conversations (not kept by this server)", value = false });
		table.insert(form, { name = "x-muc#roomconfig_canchangenick", type = "boolean",
			label = "Occupants may change nicknames", value = true });
		table.insert(form, { name = "x-muc#roomconfig_registration", type = "boolean",
			label = "Users may register with the room", value = true });
	end, -100);

	module:hook("muc-config-submitted/muc#roomconfig_roomowners", function(event)
		for _, jid in ipairs(event.value or {}) do
			local bare = jid_bare(jid);
			if bare and event.room:get_affiliation(bare) ~= "owner" then
				event.room:set_affiliation(true, bare, "owner");
			end
		end
	end);

	module:hook("muc-config-submitted/muc#roomconfig_allowinvites", function(event)
		if event.room:set_allow_member_invites(event.value) then
			event.status_codes["104"] = true;
		end
	end);

	module:hook("muc-config-submitted/muc#roomconfig_passwordprotectedroom", function(event)
		if event.value == false and event.room:get_password() ~= nil then
			event.room:set_password(nil);
			event.status_codes["104"] = true;
		end
	end);

	return;
end

-- Requests without 'to' (or to this host)
module:hook("iq/self/" .. NS_GROUPS .. ":query", handle_groups);
module:hook("iq/host/" .. NS_GROUPS .. ":query", handle_groups);

---------------------------------------------------------------------------------------------------
-- User ids

local user_ids = module:open_store("app_userid"); -- username -> { id = "10001" }
local id_counter = module:open_store("app_userid_seq"); -- "last" -> { n = 10001 }

local function user_id(username, create)
	local record = user_ids:get(username);
	if record and record.id then return record.id; end
	if not create then return nil; end
	local last = id_counter:get("last");
	local n = last and last.n and (last.n + 1) or FIRST_USER_ID;
	id_counter:set("last", { n = n });
	user_ids:set(username, { id = tostring(n) });
	module:log("info", "User %s has id %d", username, n);
	return tostring(n);
end

module:hook("user-registered", function(event)
	user_id(event.username, true);
end);

module:hook_global("user-deleted", function(event)
	if event.host == module.host then
		user_ids:set(event.username, nil);
	end
end);

local function userinfo_reply(stanza, username, userid)
	return st.reply(stanza):tag("query", { xmlns = NS_USERINFO })
		:tag("UserInfoService"):tag("GetUserId", { username = username, userid = userid });
end

local function handle_userinfo(event)
	local origin, stanza = event.origin, event.stanza;
	local query = stanza.tags[1];
	local asked;
	for _, service in ipairs(query.tags) do
		if service.name == "UserInfoService" then
			for _, request in ipairs(service.tags) do
				if request.name == "GetUserId" then asked = request.attr.username; end
			end
		end
	end
	local username = asked;
	if username and username:find("@", 1, true) then
		local node, host = jid_split(username);
		username = host and nameprep(host) == module.host and node or nil;
	end
	username = username and nodeprep(username);
	if not username or not usermanager.user_exists(username, module.host) then
		local reply = st.error_reply(stanza, "cancel", "item-not-found", "No such user");
		reply:reset():tag("query", { xmlns = NS_USERINFO })
			:tag("UserInfoService"):tag("GetUserId", { username = asked }):up():up():up();
		origin.send(reply);
		return true;
	end
	origin.send(userinfo_reply(stanza, username, user_id(username, true)));
	return true;
end

module:hook("iq/self/" .. NS_USERINFO .. ":query", handle_userinfo);
module:hook("iq/host/" .. NS_USERINFO .. ":query", handle_userinfo);

-- The app puts <UserInfoService> beside the empty query; an IQ with two children is refused by
-- the server core, so the request is moved into the query before it gets there.
local function fold_userinfo(stanza, session)
	if session.host == module.host and stanza.name == "iq" and #stanza.tags == 2 then
		local query = stanza.tags[1];
		if query.name == "query" and query.attr.xmlns == NS_USERINFO and #query.tags == 0 then
			local folded = st.stanza("iq", stanza.attr);
			folded:tag("query", { xmlns = NS_USERINFO }):add_child(stanza.tags[2]);
			return folded;
		end
	end
	return stanza;
end

-- Smack 3.2.1, which the app uses, keeps only the last <status/> of a MUC presence and takes a new
-- room as created only when that one is 201; the MUC puts 110 after it, so 201 is moved last.
local NS_MUC_USER = "http://jabber.org/protocol/muc#user";
local function created_status_last(stanza, session)
	if session.host ~= module.host or stanza.name ~= "presence" then return stanza; end
	local x = stanza:get_child("x", NS_MUC_USER);
	if not x then return stanza; end
	local created, last;
	for _, tag in ipairs(x.tags) do
		if tag.name == "status" then
			last = tag;
			if tag.attr.code == "201" then created = tag; end
		end
	end
	if not created or created == last then return stanza; end
	stanza = st.clone(stanza);
	x = stanza:get_child("x", NS_MUC_USER);
	x:maptags(function(tag)
		if tag.name == "status" and tag.attr.code == "201" then return nil; end
		return tag;
	end);
	x:add_direct_child(st.stanza("status", { code = "201" }));
	return stanza;
end

local function add_session_filters(session)
	if session.type and session.type:match("^c2s") then
		filters.add_filter(session, "stanzas/in", fold_userinfo);
		filters.add_filter(session, "stanzas/out", created_status_last);
	end
end

function module.load()
	filters.add_filter_hook(add_session_filters);
end

function module.unload()
	filters.remove_filter_hook(add_session_filters);
end

---------------------------------------------------------------------------------------------------
-- Login as "account@domain"

module:hook("stanza/urn:ietf:params:xml:ns:xmpp-sasl:auth", function(event)
	local session, stanza = event.origin, event.stanza;
	if session.type ~= "c2s_unauthed" or stanza.attr.mechanism ~= "PLAIN" or not stanza[1] then
		return;
	end
	local message = base64.decode(stanza[1]);
	if not message then return; end
	local authorization, authentication, password = message:match("^([^%z]*)%z([^%z]+)%z([^%z]+)$");
	if not authentication then return; end
	local node, domain = authentication:match("^([^@]+)@([^@]+)$");
	if node and nameprep(domain) == module.host then
		stanza[1] = base64.encode(authorization .. "\0" .. node .. "\0" .. password);
	end
end, 10);

---------------------------------------------------------------------------------------------------
-- A replaced session: the conflict condition alone

if not is_component then
	module:hook("pre-session-close", function(event)
		local reason = event.reason;
		if type(reason) == "table" and reason.condition == "conflict" then
			event.reason = { condition = "conflict" };
		end
	end);
end
