<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>表单</title>
<style>label{display:inline-block;width:10em}td,th{border:1px solid #ccc;padding:2px}</style>
</head>
<body>
<form id="form"></form>
<p><button id="save" type="button">保存</button> <span id="message"></span></p>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/viewresolvercontroller/';
var bbxh = '${bbxh}', recordId = '${recordId}', isView = '${isView}' === 'true', ywlcdybh = '${YWLCDYBH}';
var form = document.getElementById('form'), model, groups = {};

function get(url, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('GET', url);
	xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
	xhr.send();
}
function input(e, value) {
	var field;
	if (e.item && e.item.length) {
		field = document.createElement('select');
		e.item.forEach(function (o) { field.add(new Option(o.text, o.value)); });
	} else {
		field = document.createElement(e.type === 'TEXT_AREA_ELEMENT' ? 'textarea' : 'input');
	}
	field.name = e.dbcolum;
	field.value = value != null ? value : (e.defaultvalue || '');
	field.disabled = isView || e.readonly === '1' || e.readonly === true;
	return field;
}
function addRow(table, elements, row) {
	var tr = table.insertRow();
	elements.forEach(function (e) { tr.insertCell().appendChild(input(e, row && row[e.dbcolum])); });
}
function show(elements, parent) {
	elements.forEach(function (e) {
		if (e.isshow === '0') return;
		if (e.type === 'dynagroup') {
			var fieldset = parent.appendChild(document.createElement('fieldset')), table = document.createElement('table');
			fieldset.appendChild(document.createElement('legend')).textContent = e.label || e.name || e.dynatable;
			var head = table.insertRow();
			e.child.forEach(function (c) { head.appendChild(document.createElement('th')).textContent = c.label; });
			fieldset.appendChild(table);
			groups[e.dynatable] = { table: table, elements: e.child };
			var add = fieldset.appendChild(document.createElement('button'));
			add.type = 'button'; add.textContent = '+'; add.disabled = isView;
			add.onclick = function () { addRow(table, e.child); };
		} else if (e.type === 'group') {
			show(e.child, parent);
		} else if (e.dbcolum) {
			var p = parent.appendChild(document.createElement('p'));
			p.appendChild(document.createElement('label')).textContent = e.label;
			p.appendChild(input(e));
		}
	});
}
function fill(data) {
	Object.keys(data).forEach(function (key) {
		if (groups[key]) {
			var rows = typeof data[key] === 'string' ? JSON.parse(data[key]) : data[key];
			rows.forEach(function (row) { addRow(groups[key].table, groups[key].elements, row); });
		} else if (form.elements[key] && !(form.elements[key] instanceof RadioNodeList)) {
			form.elements[key].value = data[key];
		}
	});
}
get(base + 'getmodel/' + bbxh + '?isView=' + isView, function (json) {
	if (json.code !== 0) { document.getElementById('message').textContent = json.msg; return; }
	model = JSON.parse(json.result.MODELJSON);
	document.title = model.BDBT || model.templateName;
	show(model.child, form);
	if (recordId) {
		get(base + 'getrecorddata/' + recordId + '/' + bbxh, function (record) { if (record.result) fill(record.result); });
	}
});
document.getElementById('save').disabled = isView;
document.getElementById('save').onclick = function () {
	var data = {}, rows;
	Array.prototype.forEach.call(form.querySelectorAll('p > [name]'), function (f) { data[f.name] = f.value; });
	Object.keys(groups).forEach(function (table) {
		rows = [];
		Array.prototype.slice.call(groups[table].table.rows, 1).forEach(function (tr) {
			var row = {};
			Array.prototype.forEach.call(tr.querySelectorAll('[name]'), function (f) { row[f.name] = f.value; });
			rows.push(row);
		});
		data[table] = rows;
	});
	var body = { record_id: recordId, template_id: model.templateId, client_type: 'WEB', ywlcdybh: ywlcdybh };
	body[model.templateTable] = data;
	var xhr = new XMLHttpRequest();
	xhr.open('POST', base + 'saveOrupdate');
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () {
		var json = JSON.parse(xhr.responseText);
		document.getElementById('message').textContent = json.code === 0 ? '已保存' : json.msg;
	};
	xhr.send(JSON.stringify(body));
};
</script>
</body>
</html>
