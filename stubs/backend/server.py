#!/usr/bin/env python3
"""Stand-in for the app's backend service (the real one can't be had here).

A small HTTP server on loopback that answers the app's protocol at /Interface: a form post whose
field "Request" holds a JSON object with its type under "Type" (an upload is multipart). Every
answer is computed from the request and the data folder:

  users.json      users, passwords, mail addresses, their projects, and whether they are active
  projects.json   projects with their names and reset identifiers
  contacts.json   contacts looked up by a scanned code, with values by field id
  projects/<id>/package/  project.xml, system.xml, data.xml: zipped on request; the package's
                  timestamp is the Version of data.xml's root container
  projects/<id>/media/    media files, asked for by the MD5 of their lowercased name plus extension
  received/       what the server keeps: leads.json (leads sent in) and mails.json (mail requests)

Start:  python3 stubs/backend/server.py [--port 8765] [--data stubs/backend/data]
It prints the address to point the app at (the system property backend.url). No mail is sent.
"""
import argparse
import hashlib
import io
import json
import os
import sys
import threading
import time
import urllib.parse
import xml.etree.ElementTree as ElementTree
import zipfile
from email.parser import BytesParser
from email.policy import default as email_policy
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

# The status codes of the protocol: 0 is success, the others are the app's SyncState values.
OK, ERROR, LOGIN_CHANGED, RESET, NO_PACKAGE = 0, -1, 1, 2, 3


class Backend:
    def __init__(self, data):
        self.data = data
        self.lock = threading.Lock()

    def load(self, name, default):
        path = os.path.join(self.data, name)
        if not os.path.exists(path):
            return default
        with open(path, encoding="utf-8") as f:
            return json.load(f)

    def keep(self, name, entry, key=None):
        """Appends entry to received/<name>, replacing an earlier one with the same key."""
        with self.lock:
            entries = [e for e in self.load(os.path.join("received", name), [])
                       if key is None or e.get(key) != entry.get(key)]
            entries.append(entry)
            os.makedirs(os.path.join(self.data, "received"), exist_ok=True)
            with open(os.path.join(self.data, "received", name), "w", encoding="utf-8") as f:
                json.dump(entries, f, indent=2)

    def user(self, user_id):
        return next((u for u in self.load("users.json", []) if u["id"] == user_id), None)

    def project(self, project_id):
        return next((p for p in self.load("projects.json", []) if p["id"] == project_id), None)

    def package_dir(self, project_id):
        return os.path.join(self.data, "projects", str(project_id), "package")

    def timestamp(self, project_id):
        root = ElementTree.parse(os.path.join(self.package_dir(project_id), "data.xml")).getroot()
        return float(root.get("Version"))

    def form_fields(self, project_id, form_id):
        """The ids of the fields inside the form with this id in the project's data.xml."""
        path = os.path.join(self.package_dir(project_id), "data.xml")
        if not os.path.exists(path):
            return set()
        for form in ElementTree.parse(path).getroot().iter("Container"):
            if form.get("Type") == "Form" and form.get("Id") == form_id:
                return {c.get("Id") for c in form.iter("Container") if c is not form}
        return set()

    # Each answer is a dict (a JSON response) or bytes (a file); None means no such file.
    def answer(self, request):
        kind = request.get("Type")
        if kind == "RequestList":
            # The list carries what its requests share (device, user, project); their own values win.
            shared = {k: v for k, v in request.items() if k not in ("Type", "Requests")}
            return {"Type": "ResponseList", "Responses": [self.answer(dict(shared, **r)) for r in request.get("Requests", [])]}
        if kind == "RequestLogin":
            return self.login(request)
        user = self.user(request.get("UserId"))
        if user is None or not user.get("active", True):
            return response("FTResponse", LOGIN_CHANGED, "The sign-in is no longer valid.")
        project = self.project(request.get("ProjectId"))
        reset = request.get("ProjectResetIdentifier")
        if project is not None and reset is not None and reset != project["resetIdentifier"]:
            return response("FTResponse", RESET, "The project has been reset.")
        if kind == "RequestProjects":
            projects = [self.project(p) for p in user.get("projects", [])]
            return response("ResponseProjects", OK, Projects=[project_answer(p) for p in projects if p])
        if project is None or project["id"] not in user.get("projects", []):
            return response("FTResponse", ERROR, "No such project.")
        if kind == "RequestProject":
            return project_answer(project)
        if kind == "RequestLeadsPackage":
            return self.package(project, request.get("IsFileRequest"))
        if kind == "RequestResource":
            return self.media(project, request.get("HashWithExtension", ""))
        if kind == "RequestLeads":
            return self.leads(user, project, request)
        return response("FTResponse", ERROR, "Unknown request " + str(kind))

    def login(self, request):
        identifier = (request.get("Identifier") or "").strip().lower()
        for user in self.load("users.json", []):
            if user["identifier"].lower() == identifier and user["password"] == request.get("Password"):
                if user.get("active", True):
                    return response("ResponseLogin", OK, UserId=user["id"])
        return response("ResponseLogin", ERROR, "Wrong identifier or password.")

    def package(self, project, as_file):
        folder = self.package_dir(project["id"])
        if not os.path.exists(os.path.join(folder, "data.xml")):
            return None if as_file else response("ResponseLeadsPackage", NO_PACKAGE, "The project has no package.")
        if not as_file:
            return response("ResponseLeadsPackage", OK, Timestamp=self.timestamp(project["id"]))
        out = io.BytesIO()
        with zipfile.ZipFile(out, "w") as archive:
            for name in sorted(os.listdir(folder)):
                archive.write(os.path.join(folder, name), name)
        return out.getvalue()

    def media(self, project, wanted):
        folder = os.path.join(self.data, "projects", str(project["id"]), "media")
        for name in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            lower = name.lower()
            checksum = hashlib.md5(lower.encode("utf-8")).hexdigest() + "." + lower.rsplit(".", 1)[-1]
            if checksum == wanted:
                with open(os.path.join(folder, name), "rb") as f:
                    return f.read()
        return None

    def leads(self, user, project, request):
        if request.get("Lead"):
            lead = dict(request["Lead"], ProjectId=project["id"], SentBy=user["id"])
            self.keep("leads.json", lead, key="Identifier")
            return response("ResponseLeads", OK, Leads=[request["Lead"]])
        if request.get("SendMail"):
            address = user.get("mail")
            self.keep("mails.json", {"UserId": user["id"], "ProjectId": project["id"], "Address": address,
                                     "Time": time.strftime("%Y-%m-%dT%H:%M:%S")})
            if not address:
                return response("ResponseLeads", ERROR, "No mail address is known for this user.")
            return response("ResponseLeads", OK, address)
        code = (request.get("Code") or "").strip()
        form = request.get("IdentifierForm")
        fields = self.form_fields(project["id"], form)
        found = []
        for contact in self.load("contacts.json", []):
            if contact["code"] == code:
                found.append({"Type": "ResponseLead", "Code": code, "IdentifierForm": form, "UserId": contact.get("userId"),
                              "Values": {k: v for k, v in contact["values"].items() if k in fields}})
        return response("ResponseLeads", OK, Leads=found)


def response(kind, status, message=None, **values):
    answer = {"Type": kind, "Status": status}
    if message is not None:
        answer["Message"] = message
    answer.update(values)
    return answer


def project_answer(project):
    return {"Type": "ResponseProject", "Status": OK, "Id": project["id"], "Name": project["name"],
            "ResetIdentifier": project["resetIdentifier"]}


class Handler(BaseHTTPRequestHandler):
    backend = None

    def do_POST(self):
        if self.path.rstrip("/") != "/Interface":
            return self.send_error(404)
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        content_type = self.headers.get("Content-Type", "")
        if content_type.startswith("multipart/"):
            message = BytesParser(policy=email_policy).parsebytes(
                b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + body)
            text = next((part.get_content() for part in message.iter_parts()
                         if part.get_param("name", header="content-disposition") == "Request"), None)
        else:
            text = urllib.parse.parse_qs(body.decode("utf-8")).get("Request", [None])[0]
        try:
            request = json.loads(text)
        except (TypeError, ValueError):
            return self.send_error(400, "no Request field")
        answer = self.backend.answer(request)
        if answer is None:
            return self.send_error(404, "no such file")
        data = answer if isinstance(answer, bytes) else json.dumps(answer).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream" if isinstance(answer, bytes) else "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def log_message(self, fmt, *args):
        sys.stderr.write("backend: " + (fmt % args) + "\n")


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser(description="Backend stand-in for the leads app")
    parser.add_argument("--port", type=int, default=8765, help="0 picks a free port")
    parser.add_argument("--data", default=os.path.join(here, "data"))
    args = parser.parse_args()
    Handler.backend = Backend(os.path.abspath(args.data))
    server = ThreadingHTTPServer(("localhost", args.port), Handler)
    print("backend.url=http://localhost:%d/Interface" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
